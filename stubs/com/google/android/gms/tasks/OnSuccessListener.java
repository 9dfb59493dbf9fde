/* Stand-in for the Play services tasks library's OnSuccessListener (see Task). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult>
{
    void onSuccess(TResult result);
}
