/* Stand-in for the Play services tasks library's OnCompleteListener (see Task). */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult>
{
    void onComplete(Task<TResult> task);
}
