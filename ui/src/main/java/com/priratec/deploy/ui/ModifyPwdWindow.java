/*
 * Password-change dialog with old, new and confirm fields that runs a ModifyPasswordTask with all
 * three values as entered. Enter moves focus down the fields in order. Enter in the last field
 * takes the same handleButtonPressed path as button 256 and closes the window when the result is
 * 64. Any throwable from handling the task is shown as an alert, and the window stays open. This
 * class does not compare the new and confirm values itself; both are passed on as entered.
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
import com.priratec.deploy.core.task.ModifyPasswordTask;

public class ModifyPwdWindow extends StyledWindow {

    private Text oldPwdText;
    private Text newPwdText;
    private Text newPwd2Text;

    public ModifyPwdWindow(String parentHandle, Control owner) {
        super(parentHandle, owner, 131136, 768);
        this.setTitle("修改密码");
        this.setSize(400, 200);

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
        label.setText("原密码：");
        oldPwdText = new Text(contentArea, 4194304);
        oldPwdText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
        // Enter chains focus from the old password to the new one.
        oldPwdText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                newPwdText.forceFocus();
            }
        });

        label = new Label(contentArea);
        label.setText("新密码：");
        newPwdText = new Text(contentArea, 4194304);
        newPwdText.setLayoutData(GridData.INS_FILL_HORIZONTAL);
        // Enter chains focus from the new password to the confirmation field.
        newPwdText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                newPwd2Text.forceFocus();
            }
        });

        label = new Label(contentArea);
        label.setText("确认新密码：");
        newPwd2Text = new Text(contentArea, 4194304);
        newPwd2Text.setLayoutData(GridData.INS_FILL_HORIZONTAL);
        newPwd2Text.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent event) {
                // Enter in the confirmation field acts like button 256 and closes the window on
                // success, because handleButtonPressed does not close it itself.
                if (ModifyPwdWindow.this.handleButtonPressed(256) == 64) {
                    ModifyPwdWindow.this.close();
                }
            }
        });
    }

    @Override
    protected int handleButtonPressed(int buttonType) {
        if (buttonType == 256) {
            try {
                // All three texts go to the task untrimmed, in the order old, new, confirm.
                getContext().handle(new ModifyPasswordTask(oldPwdText.getText(), newPwdText.getText(), newPwd2Text.getText()));
            } catch (Throwable t) {
                MessageDialog.alert(t.getMessage());
                // Returning 0 on failure means the Enter path leaves the window open for another
                // try.
                return 0;
            }
        }
        // Reached after a successful task or for any button other than 256, so all of those return
        // 64.
        return 64;
    }

}
