/*
 * Holds one broadcast receiver's name, package name, process name and priority. The ResolveInfo
 * constructor copies these from a package manager result and keeps the original object.
 * DynamicReceiverParser uses the empty constructor and fills only priority and package name
 * through the two public setters, so the other fields stay null.
 */
package com.talratia.taz.support;

import android.content.pm.ResolveInfo;

/**
 * Holds receiver details taken from a ResolveInfo or set directly.
 */

public final class ReceiverInfo {

    /* store the original object here */
    private ResolveInfo resolveInfo = null;
    /**
     * These fields are protected so the same package can read them directly, because every getter
     * is private.
     */
    protected String processName;
    protected int priority;
    protected String name;
    protected String packageName;

    public ReceiverInfo() {
    }

    public ReceiverInfo(ResolveInfo resolveInfo) {
      // A null argument is rejected up front, so the later resolveInfo null checks always pass. A
      // null activityInfo leaves name, package and process name null, while priority is still
      // copied.
      if (resolveInfo == null) throw new NullPointerException();
      this.resolveInfo = resolveInfo;
      if (resolveInfo != null && resolveInfo.activityInfo != null) {
        this.setName(resolveInfo.activityInfo.name);
      }
      if (resolveInfo != null && resolveInfo.activityInfo != null) {
        this.setPackageName(resolveInfo.activityInfo.packageName);
      }
      if (resolveInfo != null && resolveInfo.activityInfo != null) {
        this.setProcessName(resolveInfo.activityInfo.processName);
      }
      if (resolveInfo != null) {
        // Copies the priority that the package manager reported for this match.
        this.setPriority(resolveInfo.priority);
      }

    }

    
    private ResolveInfo getResolveInfo() {
      return resolveInfo;
    }

    /**
     * safe set of activation info name field
     */
    
    private void setNameFrom(ResolveInfo resolveInfo) {
      // Leaves the field unchanged when the argument or its activityInfo is null.
      if (resolveInfo != null && resolveInfo.activityInfo != null) {
        this.setName(resolveInfo.activityInfo.name);
      }

    }

    
    private String getName() {
      return name;
    }

    private void setName(String name) {
      this.name = name;
    }


    
    private void setPackageNameFrom(ResolveInfo resolveInfo) {
      if (resolveInfo != null && resolveInfo.activityInfo != null) {
        this.setPackageName(resolveInfo.activityInfo.packageName);
      }

    }

    
    private String getPackageName() {
      return packageName;
    }


    
    private void setProcessNameFrom(ResolveInfo resolveInfo) {
      if (resolveInfo != null && resolveInfo.activityInfo != null) {
        this.setProcessName(resolveInfo.activityInfo.processName);
      }

    }

    private void setProcessName(String processName) {
      this.processName = processName;
    }

    
    private String getProcessName() {
      return processName;
    }

    /**
     * safe set of activation info priority field
     */
    
    private void setPriorityFrom(ResolveInfo resolveInfo) {
      if (resolveInfo != null) {
        this.setPriority(resolveInfo.priority);
      }

    }


    private int getPriority() {
      return priority;
    }

    
    /**
     * DynamicReceiverParser sets this from the line after its marker, using 0 when that field is
     * not an integer.
     */
    public final void setPriority(int priority) {
      this.priority = priority;
    }

    /**
     * DynamicReceiverParser passes the fourth field of the line four buffer slots back, or an
     * empty string when that line has fewer fields.
     */
    public final void setPackageName(String packageName) {
      this.packageName = packageName;
    }




}
