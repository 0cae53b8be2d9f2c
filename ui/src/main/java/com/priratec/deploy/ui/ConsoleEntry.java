/*
 * Base UI entry that builds a shell with a header bar, a content area and a footer, and leaves the
 * title and the logged-in content to subclasses. createContentArea() is the one place where the
 * content is decided. It clears the area and shows either a LoginWindow or the subclass content,
 * depending on whether a LoginInfo can be found in the context. Both login success and logout call
 * it again, so the content follows the login state. It needs createUI to have run first, because
 * contentArea is only assigned there.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.ui.wt.UIEntry;
import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.graphics.Font;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Button;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Shell;
import com.priratec.deploy.core.entity.LoginInfo;
import com.priratec.deploy.core.task.LogoutTask;

public abstract class ConsoleEntry implements UIEntry {

    /**
     * Shared by createUI, the header button handlers and createContentArea. It is emptied and
     * refilled in place rather than replaced.
     */
    private Composite contentArea;

    @Override
    public void createUI(String[] args, final Shell shell) {
        shell.setTitle(getTitle());
        shell.setLayout(new GridLayout());

        // 头部
        Composite heaerArea = new Composite(shell);
        heaerArea.setBackground(Color.COLOR_LIGHTSKYBLUE);
        GridData gdHeader = new GridData(768);
        gdHeader.heightHint = 60;
        heaerArea.setLayoutData(gdHeader);

        GridLayout gl = new GridLayout(3);
        gl.marginRight = 20;
        heaerArea.setLayout(gl);

        Label label = new Label(heaerArea);
        label.setText("  " + getTitle());
        label.setFont(new Font(18, "宋体", 2));
        label.setForeground(Color.COLOR_WHITE);
        label.setLayoutData(new GridData(1796));

        Button modifyPwdButton = new Button(heaerArea, 128);
        modifyPwdButton.setText("修改密码");
        modifyPwdButton.setForeground(Color.COLOR_WHITE);
        modifyPwdButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // The password window is opened with no parent handle and is owned by the content
                // area.
                new ModifyPwdWindow(null, ConsoleEntry.this.contentArea);
            }
        });

        Button exitButton = new Button(heaerArea, 128);
        exitButton.setText("注销");
        exitButton.setForeground(Color.COLOR_WHITE);
        exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                final MessageDialog dialog = MessageDialog.confirm("确认注销？");
                dialog.addSelectionListener(new SelectionListener() {
                    @Override
                    public void widgetSelected(SelectionEvent event) {
                        // Only return code 256 logs out; any other answer to the confirm dialog
                        // leaves the session as it is.
                        if (dialog.getReturnCode() == 256) {
                            // Uses handle, not asyncHandle as the proxy pages do, and the content
                            // area is rebuilt only after this call returns.
                            shell.getContext().handle(new LogoutTask());
                            ConsoleEntry.this.createContentArea();
                        }
                    }
                });
            }
        });

        // 内容区域
        contentArea = new Composite(shell);
        contentArea.setLayoutData(GridData.INS_FILL_BOTH);
        // First build of the content. With no LoginInfo in the context, this opens the login
        // window straight away.
        createContentArea();

        // 底部
        Composite footerArea = new Composite(shell);
        footerArea.setBackground(Color.COLOR_LIGHTSKYBLUE);
        GridData gdFooter = new GridData(768);
        gdFooter.heightHint = 10;
        footerArea.setLayoutData(gdFooter);
        label = new Label(footerArea);
        label.setText("");
    }

    protected abstract String getTitle();

    /**
     * Subclass hook that fills parent with the logged-in content. It is called only after the area
     * has been cleared and a LoginInfo has been found.
     */
    protected abstract void createContentArea(Composite parent);

    public void createContentArea() {
        contentArea.clear();
        // A missing LoginInfo means not logged in. The login window receives this entry so it can
        // call back here after a successful login.
        if (contentArea.getContext().find(LoginInfo.class) == null) {
            new LoginWindow(null, contentArea, this);
        } else {
            createContentArea(contentArea);
        }
        // Re-layout is needed because the children of the area have just been replaced.
        contentArea.layout();
    }

}
