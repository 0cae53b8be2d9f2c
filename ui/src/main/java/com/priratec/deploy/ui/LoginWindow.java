/*
 * Login dialog with user name and password fields that runs a LoginTask. On success it asks the
 * owning ConsoleEntry to rebuild its content area, which then shows the logged-in view if a
 * LoginInfo is present. Enter in the user name field moves focus to the password. Enter in the
 * password field takes the same handleButtonPressed path as button 256 and closes the window when
 * the result is 64. If the login fails, the error is shown as an alert and the window stays open.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Control;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.priratec.deploy.core.task.LoginTask;

public class LoginWindow extends StyledWindow {

    private Text userNameText;
    private Text userPwdText;

    /**
     * Entry to call back after a successful login so that its content area is rebuilt.
     */
    private ConsoleEntry entry;

    public LoginWindow(String parentHandle, Control owner, ConsoleEntry entry) {
        super(parentHandle, owner, 131136, 256);
        this.setTitle("登录");
        this.setSize(400, 160);

        this.entry = entry;

        Composite contentArea = this.getContentArea();
        GridLayout gl = new GridLayout();
        gl.marginRight = 30;
        gl.marginLeft = 30;
        gl.marginBottom = 30;
        gl.marginTop = 30;
        gl.numColumns = 2;
        gl.verticalSpacing = 15;
        contentArea.setLayout(gl);

        Label label = new Label(contentArea);
        label.setText("用户名：");
        userNameText = new Text(contentArea);
        userNameText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
        userNameText.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent event) {
                userPwdText.forceFocus();
            }
        });

        label = new Label(contentArea);
        label.setText("密码：");
        userPwdText = new Text(contentArea, 4194304);
        userPwdText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
        userPwdText.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent event) {
                // Reuses the button logic so Enter and the button behave the same. The close is
                // done here because handleButtonPressed itself never closes the window.
                if (LoginWindow.this.handleButtonPressed(256) == 64) {
                    LoginWindow.this.close();
                }
            }
        });
    }

    @Override
    protected int handleButtonPressed(int buttonType) {
        if (buttonType == 256) {
            try {
                // The raw, untrimmed field texts are passed. If handle throws, the content area is
                // not rebuilt and the throwable's message is shown instead.
                getContext().handle(new LoginTask(userNameText.getText(), userPwdText.getText()));
                entry.createContentArea();
                return 64;
            } catch (Throwable t) {
                MessageDialog.alert(t.getMessage());
                // Focus returns to the user name field after a failed login.
                userNameText.forceFocus();
                return 0;
            }
        }
        // Every button type other than 256 also returns 0.
        return 0;
    }

}
