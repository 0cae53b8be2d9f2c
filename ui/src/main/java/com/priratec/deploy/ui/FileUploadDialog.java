/*
 * Dialog that lets the user pick a file, uploads it, and hands the name and content of the first
 * uploaded file to a caller-supplied Reader. Choosing a file fills the read-only text and enables
 * OK. Pressing OK starts the upload and disables OK. The upload-finished listener then opens the
 * stream, calls the reader, closes the stream and finally closes the dialog. If the stream or the
 * reader fails, the dialog stays open and resets its label and file text so the user can try
 * again.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.ui.custom.fileuploader.FileReference;
import com.jiuqi.dna.ui.custom.fileuploader.FileSelectionEvent;
import com.jiuqi.dna.ui.custom.fileuploader.FileSelectionListener;
import com.jiuqi.dna.ui.custom.fileuploader.FileUploader;
import com.jiuqi.dna.ui.custom.fileuploader.UploadFinishedEvent;
import com.jiuqi.dna.ui.custom.fileuploader.UploadFinishedListener;
import com.jiuqi.dna.ui.wt.customs.StyledWindow;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Button;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.Control;
import com.jiuqi.dna.ui.wt.widgets.Label;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Text;
import com.jiuqi.util.StringUtils;

import java.io.InputStream;
import java.util.List;

public class FileUploadDialog extends StyledWindow {

    /**
     * Read-only text that the FileUploader attaches to. Its text also serves as the "file chosen"
     * check in handleButtonPressed.
     */
    private Text fileChooser;
    private FileUploader fileUploader;
    private Button okButton;
    private Label label;

    public FileUploadDialog(String parentHandle, Control owner, final Reader reader) {
        super(parentHandle, owner, 64, 768);
        this.setSize(360, 120);
        this.setTitle("文件上传");

        Composite contentArea = this.getContentArea();
        GridLayout gl = new GridLayout();
        gl.marginBottom = 20;
        gl.marginTop = 20;
        gl.marginRight = 15;
        gl.marginLeft = 15;
        contentArea.setLayout(gl);

        label = new Label(contentArea);
        label.setText("请选择程序包文件：");
        label.setLayoutData(GridData.INS_FILL_HORIZONTAL);

        fileChooser = new Text(contentArea, 8);
        fileChooser.setEditable(false);
        fileChooser.setLayoutData(GridData.INS_FILL_HORIZONTAL);

        fileUploader = new FileUploader(fileChooser);
        fileUploader.addFileSelectionListener(new FileSelectionListener() {
            @Override
            public void fileSelected(FileSelectionEvent event) {
                // Several files may be selected, but only the first name is shown.
                if (fileUploader.getSelectedFiles().length > 0) {
                    FileReference fileRef = fileUploader.getSelectedFiles()[0];
                    fileChooser.setText(fileRef.getName());
                    okButton.setEnabled(true);
                }
            }
        });
        fileUploader.addUploadFinishedListener(new UploadFinishedListener() {
            @Override
            public void uploadFinished(UploadFinishedEvent event) {
                List<FileReference> files = event.uploadFinishedFiles;
                if (files.isEmpty()) {
                    MessageDialog.alert("上传失败");
                    return;
                }
                // Only the first finished file is passed to the reader; any others in the list are
                // ignored.
                FileReference fileRef = files.get(0);
                String fileName = fileRef.getName();
                try {
                    InputStream is = fileRef.getInputStream();
                    try {
                        reader.read(fileName, is);
                    } finally {
                        is.close();
                    }
                    // The dialog closes only when reading succeeded.
                    close();
                } catch (Throwable e) {
                    // Resets the display for another attempt. OK stays disabled until a new file
                    // is selected, which re-enables it.
                    fileChooser.setText("");
                    label.setText("请选择程序包文件：");
                    MessageDialog.alert("处理上传文件失败，" + e.getMessage());
                }
            }
        });
        fileUploader.addClientEventHandler("progress_change", "handle_upload_progress");

        // The first child of buttonArea is taken as the OK button. The listeners above only use it
        // on later events, so it is safe to assign after them.
        okButton = (Button) buttonArea.getChildren()[0];
        okButton.setEnabled(false);
    }

    @Override
    protected int handleButtonPressed(int buttonType) {
        if (buttonType == 256) {
            // Without a chosen file there is nothing to upload, so the dialog stays as it is.
            if (StringUtils.isEmpty(fileChooser.getText())) {
                MessageDialog.alert("请选择上传文件");
                return 0;
            }
            // The upload finishes later in the upload-finished listener, which is what closes the
            // dialog.
            fileUploader.uploadAll();
            label.setText("正在上传文件，进度0%");
            // Disabled so a second upload cannot be started while one is running.
            okButton.setEnabled(false);
            return 0;
        }
        return 64;
    }

    /**
     * Callback for the uploaded content. It may throw; any Throwable is caught and shown as an
     * alert, and the dialog stays open. The dialog closes the stream after read returns, so the
     * reader must finish with it inside read.
     */
    public interface Reader {

        void read(String fileName, InputStream content) throws Exception;

    }

}
