// Stand-in for the StartApp ad SDK: the ad that a listener is told of; it holds nothing.
package com.startapp.android.publish;

public class Ad
{
}
