/*
 * Lists the package files of one type and lets the user upload, delete and refresh them. An upload
 * is streamed into a randomly named file under the DNA root's "packages/<type>" directory while
 * its MD5 is computed, then renamed to "<md5hex>_<basename>". Rows come from the context's
 * PackageInfo list for the same type and keep their PackageInfo as row data, which delete reads to
 * find the file. refresh() rebuilds the table and disables delete until a row is selected, so the
 * table and delete item must exist before it runs.
 */
package com.priratec.deploy.ui;

import com.jiuqi.dna.core.spi.application.AppUtil;
import com.jiuqi.dna.core.type.GUID;
import com.jiuqi.dna.ui.wt.events.ActionEvent;
import com.jiuqi.dna.ui.wt.events.ActionListener;
import com.jiuqi.dna.ui.wt.events.SelectionEvent;
import com.jiuqi.dna.ui.wt.events.SelectionListener;
import com.jiuqi.dna.ui.wt.graphics.Color;
import com.jiuqi.dna.ui.wt.layouts.GridData;
import com.jiuqi.dna.ui.wt.layouts.GridLayout;
import com.jiuqi.dna.ui.wt.widgets.Composite;
import com.jiuqi.dna.ui.wt.widgets.MessageDialog;
import com.jiuqi.dna.ui.wt.widgets.Page;
import com.jiuqi.dna.ui.wt.widgets.Table;
import com.jiuqi.dna.ui.wt.widgets.TableColumn;
import com.jiuqi.dna.ui.wt.widgets.TableItem;
import com.jiuqi.dna.ui.wt.widgets.ToolBar;
import com.jiuqi.dna.ui.wt.widgets.ToolItem;
import com.jiuqi.util.DateUtil;
import com.jiuqi.util.NumberFormatManager;
import com.priratec.deploy.core.entity.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.NumberFormat;

public class PackageManagePage extends Page {

	/**
	 * Formats the size column in refresh().
	 */
	private NumberFormat numberFormat = NumberFormatManager.createNumberFormat(0, true);
	private Table table;

	private ToolItem deleteItem;
	/**
	 * Names both the upload subdirectory and the key passed to getList, so uploads and the listing
	 * use the same type.
	 */
	private String type;

	public PackageManagePage(Composite parent, String type) {
		super(parent);

		this.type = type;

		GridLayout gl = new GridLayout();
		gl.marginTop = 10;
		gl.marginLeft = 20;
		gl.marginRight = 20;
		gl.horizontalSpacing = 5;
		setLayout(gl);

		ToolBar toolBar = new ToolBar(this);
		toolBar.setLayoutData(GridData.INS_FILL_HORIZONTAL);
		toolBar.setBackground(Color.COLOR_LIGHTYELLO);

		ToolItem uploadItem = new ToolItem(toolBar);
		uploadItem.setText(" 上传 ");
		uploadItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				new FileUploadDialog(getParentWindowHandle(), PackageManagePage.this, new FileUploadDialog.Reader() {
					public void read(String fileName, InputStream inputStream) throws Exception {
						// The directory is created on first upload.
						File dirFile = new File(AppUtil.getDefaultApp().getDNARoot() + File.separator + "packages"
								+ File.separator + type);
						if (!dirFile.exists()) {
							dirFile.mkdirs();
						}
						// A random temporary name lets the content be written before its MD5,
						// which is part of the final name, is known.
						File uploadFile = new File(dirFile.getAbsolutePath() + File.separator + GUID.randomID());
						File targetFile = null;
						FileOutputStream fos = new FileOutputStream(uploadFile);
						try {
							MessageDigest digest = MessageDigest.getInstance("MD5");
							// Each 100 KB chunk is written and hashed in the same pass, so the
							// input stream is read only once.
							byte[] buffer = new byte[100 * 1024];
							int len = -1;
							while ((len = inputStream.read(buffer)) > 0) {
								fos.write(buffer, 0, len);
								digest.update(buffer, 0, len);
							}
							// Signum 1 keeps the digest non-negative, and %032x pads to 32 hex
							// digits, so a digest whose first byte is 0x0a keeps its leading "0a".
							BigInteger bigInt = new BigInteger(1, digest.digest());
							targetFile = new File(dirFile.getAbsolutePath() + File.separator
									+ String.format("%032x", bigInt) + "_" + baseName(fileName));
						} finally {
							fos.close();
							// A null target means copying or hashing threw, so the partial
							// temporary file is removed while the exception still propagates.
							if (targetFile == null) {
								uploadFile.delete();
							}
						}
						// An existing file with the same content hash and name is deleted first,
						// because File.renameTo may fail when the target exists.
						if (targetFile.exists()) {
							targetFile.delete();
						}
						uploadFile.renameTo(targetFile);
						refresh();
					}
				});
			}
		});

		deleteItem = new ToolItem(toolBar);
		deleteItem.setText(" 删除 ");
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// With no row selected, no confirmation dialog is shown.
				if (table.getSelectionIndex() == -1) {
					return;
				}
				MessageDialog dialog = MessageDialog.confirm("确认删除程序包？");
				dialog.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent event) {
						// Only a return code of 256 deletes; removing the file and then refreshing
						// drops the row from the table.
						if (dialog.getReturnCode() == 256) {
							PackageInfo info = (PackageInfo) table.getSelection()[0].getData();
							info.getFile().delete();
							refresh();
						}
					}
				});
			}
		});

		// separator
		new ToolItem(toolBar, 2);

		ToolItem refreshItem = new ToolItem(toolBar);
		refreshItem.setText(" 刷新 ");
		refreshItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refresh();
			}
		});

		table = new Table(this);
		table.setLayoutData(GridData.INS_FILL_BOTH);
		// The column order matches the setText indices 0 to 3 used in refresh().
		TableColumn[] columns = new TableColumn[] {
				new TableColumn("文件名", 16384, 0x1000000, 200, 0),
				new TableColumn("上传时间", 16384, 0x1000000, 150, 0),
				new TableColumn("MD5", 16384, 0x1000000, 250, 0),
				new TableColumn("大小", 131072, 0x1000000, 100, 0),
		};
		table.setColumns(columns);
		// Delete stays enabled only while at least one row is selected.
		table.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				deleteItem.setEnabled(table.getSelectionCount() > 0);
			}
		});

		// This runs last because refresh() uses both table and deleteItem.
		refresh();
	}

	/**
	 * Keeps the text after the last '/' or '\\', so "C:\\dir\\a.zip" gives "a.zip"; with neither
	 * separator the index is -1 and the whole name is kept.
	 */
	private static String baseName(String fileName) {
		int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(index + 1);
	}

	private void refresh() {
		table.clear();
		for (PackageInfo packageInfo : getContext().getList(PackageInfo.class, type)) {
			// A failure while filling one row is ignored and the loop moves to the next entry, so
			// that row may stay partly filled.
			try {
				TableItem tableItem = new TableItem(table);
				tableItem.setData(packageInfo);
				tableItem.setText(0, packageInfo.getName());
				tableItem.setText(1, DateUtil.dateTime2String(packageInfo.getTime()));
				tableItem.setText(2, packageInfo.getMd5());
				tableItem.setText(3, numberFormat.format(packageInfo.getSize()));
			} catch (Throwable e) {
			}
		}
		// Clearing the table also clears the selection, so delete is disabled to match.
		deleteItem.setEnabled(false);
	}

}
