/*
 * Reads the package files stored under <DNA root>/packages/<type> and publishes them to the
 * framework. A list provider returns every package of a type newest first, a single-result
 * provider returns only the newest, and an event listener writes that newest package's name and
 * MD5 into a PrepareServicePackageEvent. All three go through getPackageList, which rescans the
 * directory on every call, so nothing is cached between requests.
 */
package com.priratec.deploy.core.internal.service;

import com.jiuqi.dna.core.Context;
import com.jiuqi.dna.core.service.Publish;
import com.jiuqi.dna.core.service.Service;
import com.jiuqi.dna.core.spi.application.AppUtil;
import com.priratec.deploy.core.entity.PackageInfo;
import com.priratec.deploy.core.event.PrepareServicePackageEvent;
import com.priratec.deploy.core.internal.entity.PackageImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class PackageManageService extends Service{
	@Publish
	protected class NewestPackageInfoProviderByType extends OneKeyResultProvider<PackageInfo, String>{
		protected NewestPackageInfoProviderByType(){
			super(PackageManageService.this);
		}
		
		@Override
		protected PackageInfo provide(Context context, String type) throws Throwable{
			// Returns null when the type directory is missing or holds no entries.
			return getNewestPackageInfo(type);
		}
	}
	
	@Publish
	protected class PackageInfoListProviderByType extends OneKeyResultListProvider<PackageInfo, String>{
		protected PackageInfoListProviderByType(){
			super(PackageManageService.this);
		}

		@Override
		protected void provide(Context context, String type, List<PackageInfo> resultList) throws Throwable{
			for(PackageInfo info : getPackageList(type)){
				resultList.add(info);
			}
		}
	}
	
	@Publish
	protected class PrepareServicePackageEventListener extends EventListener<PrepareServicePackageEvent>{
		protected PrepareServicePackageEventListener(){
			super(PackageManageService.this);
		}

		@Override
		protected void occur(Context context, PrepareServicePackageEvent event) throws Throwable{
			PackageInfo info = getNewestPackageInfo(event.getType());
			// With no package, packageMD5Info is left unset; otherwise it holds one entry, e.g.
			// file abc123_app.zip gives {"app.zip":"abc123"}.
			if(info != null){
				JSONObject obj = new JSONObject();
				obj.put(info.getName(), info.getMd5());
				event.setPackageMD5Info(obj.toString());
			}
		}
	}
	
	protected PackageManageService(){
		super("PackageManageService");
	}
	
	private static PackageInfo getNewestPackageInfo(String type){
		PackageInfo[] packages = getPackageList(type);
		if(packages.length > 0){
			return packages[0];
		}
		return null;
	}
	
	private static PackageInfo[] getPackageList(String type){
		List<PackageInfo> packageList = new ArrayList<PackageInfo>();
		String dirName = AppUtil.getDefaultApp().getDNARoot() + File.separator + "packages" + File.separator + type;
		File dirFile = new File(dirName);
		// A missing path, or a path that is a plain file, yields an empty array rather than an
		// error.
		if(dirFile.exists() && dirFile.isDirectory()){
			List<File> fileList = new ArrayList<File>();
			// Every entry in the directory, subdirectories included, becomes a package.
			for(File file : dirFile.listFiles()){
				fileList.add(file);
			}
			// newest first
			Collections.sort(fileList, new Comparator<File>(){
				@Override
				public int compare(File o1, File o2){
					// The arguments are swapped to sort by modification time in descending order,
					// e.g. times 100 and 200 put the 200 file first; Collections.sort is stable,
					// so equal times keep listFiles order.
					return Long.valueOf(o2.lastModified()).compareTo(Long.valueOf(o1.lastModified()));
				}
			});
			for(File file : fileList){
				// file names are "<md5>_<name>"
				int underscoreIndex = file.getName().indexOf('_');
				PackageImpl packageInfo = new PackageImpl();
				packageInfo.setFile(file);
				// Splitting at the first underscore keeps later underscores in the name, e.g.
				// abc123_app_v2.zip gives MD5 abc123 and name app_v2.zip; a name with no
				// underscore makes substring(0, -1) throw.
				packageInfo.setMd5(file.getName().substring(0, underscoreIndex));
				packageInfo.setSize(file.length());
				packageInfo.setTime(file.lastModified());
				packageInfo.setName(file.getName().substring(underscoreIndex + 1));
				packageList.add(packageInfo);
			}
		}
		return packageList.toArray(new PackageInfo[0]);
	}
}
