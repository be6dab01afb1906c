/*
 * Shows the groups the signed-in user has joined, sorted into four titled sections. Each time the
 * screen resumes, initData resets the section lists and the title bar, then asks the IM SDK for
 * the joined groups. The success callback routes each group by its introduction text into one of
 * four shared lists, dismisses stray groups and queries the server again for the same IDs. Then
 * setDataSource wraps the lists into Units and hands them to a fresh GroupListAdapter, so it must
 * run only after routing has finished.
 */
package com.lannevia.chat.contact.group;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lannevia.chat.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.Unit;
import com.tencent.qcloud.tim.uikit.utils.ShareprefencesUtils;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.ArrayList;
import java.util.List;

public class GroupListNewActivity extends AppCompatActivity {
    private GroupListLayout mConversationList;
    private TitleBarLayout mTitleBarLayout;

    /**
     * Section units in display order, one per title; cleared in initData so a reload rebuilds them
     * instead of appending to the old ones.
     */
    private List<Unit<String, V2TIMGroupInfo>> dirs = new ArrayList<>();
    private List<ContactItemBean> mData = new ArrayList<>();
    /**
     * Section titles; index i names the section built from the i-th branch in setDataSource, so
     * this order and that branch order must stay in step.
     */
    private List<String> titleList;

    /**
     * Per-section buckets filled by the joined-group callback; recreated in initData so groups
     * from an earlier load are not listed twice.
     */
    private List<V2TIMGroupInfo> cwm_conversationList;
    private List<V2TIMGroupInfo> service_conversationList;
    private List<V2TIMGroupInfo> ftf_conversationList;
    private List<V2TIMGroupInfo> others_conversationList;
    
    private final String TAG = "GroupListNewActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_new);
        // initView must run before the first onResume, because initData dereferences
        // mTitleBarLayout and setDataSource uses mConversationList.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the group list is fetched again each time, not
        // only once at creation.
        initData();
    }

    private void initView()  {
        mTitleBarLayout = findViewById(R.id.conversation_title);
        mConversationList = findViewById(R.id.conversation_list);
    }

    private void initData() {
        dirs.clear();
        titleList = new ArrayList<>();
        titleList.add("Chat With Me");
        titleList.add("QR as Service");
        titleList.add("Face To Face");
        titleList.add("Others");

        cwm_conversationList = new ArrayList<>();
        service_conversationList = new ArrayList<>();
        ftf_conversationList = new ArrayList<>();
        others_conversationList = new ArrayList<>();

        mTitleBarLayout.setTitle(getResources().getString(R.string.group), ITitleBarLayout.POSITION.MIDDLE);
        mTitleBarLayout.getLeftGroup().setVisibility(View.VISIBLE);
        mTitleBarLayout.getLeftGroup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBarLayout.getRightGroup().setVisibility(View.GONE);
        loadGroupListData();    
    }

    private void loadGroupListData() {
        // The result arrives asynchronously; all routing and display happen inside onSuccess,
        // while an error only writes a log line.
        V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                TUIKitLog.i(TAG, "getGroupList success: " + v2TIMGroupInfos.size());
                if (v2TIMGroupInfos.size() == 0) {
                    TUIKitLog.i(TAG, "getGroupList success but no data");
                }
                mData.clear();

                List<String> groupIdList = new ArrayList<>();
                for (V2TIMGroupInfo info: v2TIMGroupInfos)  {
                    String intro = info.getIntroduction();
                    // Every joined group's ID is collected, including groups about to be dismissed
                    // below, and all of them are passed to checkGroupList.
                    groupIdList.add(info.getGroupID());
                    // Introduction "1001" goes to Face To Face only when the group ID matches the
                    // one saved in shared preferences; otherwise the group is dismissed and left
                    // out of every section. "1002" goes to Chat With Me, "1003" to QR as Service,
                    // anything else to Others. For example, a "1001" group whose ID differs from
                    // the stored one is dismissed and never shown.
                    if (intro.equals("1001")) {
                        // check if group ID == faceToface group ID
                        String ftfGpId = ShareprefencesUtils.getInstance().getFaceToFaceGroupId();
                        if (ftfGpId.equals(info.getGroupID())) {
                            ftf_conversationList.add(info);
                        } else {
                            //delete the group
                            deleteGroup(info.getGroupID());
                        }   
                    } else if (intro.equals("1002")) {
                        cwm_conversationList.add(info);
                    } else if (intro.equals("1003")) {
                        service_conversationList.add(info);
                    } else {
                        others_conversationList.add(info);
                    }
                }

                //check with IM server for deleted group
                checkGroupList(groupIdList);

                //populate the data
                setDataSource();

            }

            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getGroupList err code = " + code + ", desc = " + desc);
            }

        });
    }

    /**
     * Dismisses the group on the IM server; neither outcome is passed back, so the group stays off
     * the screen only because routing never added it.
     */
    private void deleteGroup(String groupId) {
        V2TIMManager.getInstance().dismissGroup(groupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                                
            }

            @Override
            public void onError(int code, String desc) {
               
                
            }
        });
    }

    private void checkGroupList(List<String> groupIdList) {
        V2TIMManager.getGroupManager().getGroupsInfo(groupIdList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                for (V2TIMGroupInfoResult result: v2TIMGroupInfoResults){
                    // Each result carries a per-group code; only codes 10010 and 10015 are picked
                    // out, and those are just printed to standard output.
                    if (result.getResultCode() == 10010 || result.getResultCode() == 10015) {
                        System.out.println("group error >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");

                    } 
                }
            }

            @Override
            public void onError(int i, String s) {
                
            }
        });
    }

    private void setDataSource() {
        // Builds one Unit per title in titleList order: 0 Chat With Me, 1 QR as Service, 2 Face To
        // Face, 3 Others. Each bucket is copied into a new list, so the Unit does not share the
        // field's list.
        for (int i = 0; i < 4; i++) {
            String gpName = titleList.get(i);
            List<V2TIMGroupInfo> list = new ArrayList<>();
            if (i == 0) {
                list.addAll(cwm_conversationList);
            } else if (i == 1) {
                list.addAll(service_conversationList);
            } else if (i == 2) {
                list.addAll(ftf_conversationList);
            } else if (i == 3) {
                list.addAll(others_conversationList);
            }

            Unit<String, V2TIMGroupInfo> unit = new Unit<String, V2TIMGroupInfo>(gpName, list);
            dirs.add(unit);
        }
        // A new adapter is made on each load and given the same dirs list object.
        GroupListAdapter newAdapter = new GroupListAdapter();
        mConversationList.setAdapter(newAdapter);        
        newAdapter.setDataProvider(dirs);
    }
}
