/* Stand-in for the Play services tasks library's OnFailureListener (see Task). */
package com.google.android.gms.tasks;

public interface OnFailureListener
{
    void onFailure(Exception e);
}
