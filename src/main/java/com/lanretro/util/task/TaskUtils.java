/*
 * Lists the tasks that the activity manager reports as running, up to a count the caller chooses.
 * For each task, it takes the package of the base activity and looks up that package's label,
 * description and icon through the package manager.
 */
package com.lanretro.util.task;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.LinkedList;
import java.util.List;

public class TaskUtils {

    /**
     * Private constructor: the class only offers a static method.
     */
    private TaskUtils() {
    }

    /**
     * Returns one entry per task, in the order getRunningTasks gives them; a package that heads
     * several tasks yields several entries.
     */
    static public List<TaskInfo> getRunningPackages(final Context ctx, final int maxTasks) {
	List<TaskInfo> int_taskInfoList = new LinkedList<TaskInfo>();
	ActivityManager am = (ActivityManager) ctx.getSystemService(android.content.Context.ACTIVITY_SERVICE);
	List<ActivityManager.RunningTaskInfo> task_list = am.getRunningTasks(maxTasks);
	com.lanretro.util.task.TaskUtils.TaskInfo utaskInfo = null;
	for (ActivityManager.RunningTaskInfo taskinfo : task_list) {
	    utaskInfo = new com.lanretro.util.task.TaskUtils.TaskInfo();
	    utaskInfo.packageName = taskinfo.baseActivity.getPackageName();
	    PackageManager pm = ctx.getPackageManager();
	    try {
		PackageInfo pi = pm.getPackageInfo(utaskInfo.packageName, 0);
		CharSequence tmp = pi.applicationInfo.loadLabel(pm);
		// loadLabel and loadDescription can return null; the field then keeps its null default.
		if (tmp != null)
		    utaskInfo.appLabel = tmp.toString();

		tmp = pi.applicationInfo.loadDescription(pm);
		if (tmp != null)
		    utaskInfo.description = tmp.toString();

		Drawable tmpDraw = pi.applicationInfo.loadIcon(pm);
		utaskInfo.icon = tmpDraw;
	    } catch (PackageManager.NameNotFoundException e) {
		// we have it in the runningtaskinfo, nothing to do, package
		// isn't installed
	    }
	    // The entry is added even when the package lookup failed, in which case only packageName
	    // is set.
	    int_taskInfoList.add(utaskInfo);
	}
	return int_taskInfoList;
    }

    public static class TaskInfo {
	public String packageName;
	public String appLabel;
	public String description;
	public Drawable icon;

	@Override
	public String toString() {
	    // Unset fields print as null, for example "pkg - null - null".
	    return String.format("%s - %s - %s", packageName, appLabel, description);
	}
    }

}
