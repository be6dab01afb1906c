// Stand-in for the UI kit's BaseFragment: the platform Fragment the app's tab fragments extend.
package com.tencent.qcloud.tim.uikit.base;

import android.app.Fragment;

public class BaseFragment extends Fragment {
}
