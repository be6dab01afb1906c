/*
 * Shows a foldable list in which each unit is a header row followed by its child rows.
 * getItemCount, getItem, getItemViewType and getUnit all walk mData in the same order to map a
 * flat row position to a header or a child. mSize caches the row count, and 0 means it must be
 * recounted, so every change to folding or data resets it before notifying. Tapping a header flips
 * its folded flag and inserts or removes its children's rows. Tapping a child that holds a
 * V2TIMGroupInfo opens ChatActivity for that group.
 */
package com.lannevia.chat.contact.group;

import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevia.chat.DemoApplication;
import com.lannevia.chat.R;
import com.lannevia.chat.chat.ChatActivity;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.qcloud.tim.uikit.TUIKitImpl;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.Unit;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.holder.ConversationCommonHolder;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表适配器
 */
public class GroupListAdapter<K, V> extends IGroupAdapter {
    /**
     * Optional external listener, called after the built-in header or child click handling.
     */
    private OnItemClickLitener itemClickLitener;
    private boolean mHasShowUnreadDot = true;
    private int mTopTextSize;
    private int mBottomTextSize;
    private int mDateTextSize;
    /**
     * Defaults to 5dp converted to pixels; only stored and returned through getItemAvatarRadius.
     */
    private int mItemAvatarRadius = ScreenUtil.getPxByDp(5);
    /**
     * Each unit holds a header value in group, a children list and a folded flag; the visible rows
     * are derived from these.
     */
    private List<Unit<K, V>> mData = new ArrayList<>();
    /**
     * Cached row count, where 0 means "recount on the next getItemCount"; an empty mData recounts
     * on every call and stays 0.
     */
    private int mSize = 0;
    private int mGroupLayoutRes = R.layout.item_group;
    private int mChildLayoutRes = R.layout.item_child;

    @Override
    public void setDataProvider(List optionsList) {
        // Replaces the list reference and clears the cached count so the full refresh sees the new
        // row total.
        mData = optionsList;
        mSize = 0;
        notifyDataSetChanged();
    }

    public void notifyDataSourceChanged(String data) {

    }

    public void addItem(int position, ConversationInfo info) {

    }

    public void setOnItemClickLitener(OnItemClickLitener itemClickLitener) {
        this.itemClickLitener = itemClickLitener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, so only child rows get the child layout; every
        // other row gets the group layout.
        if (viewType == FoldableViewHolder.CHILD) {
            return new ChildViewHolder(LayoutInflater.from(TUIKitImpl.getAppContext()).inflate(mChildLayoutRes, parent, false));
        } else {
            return new GroupViewHolder(LayoutInflater.from(TUIKitImpl.getAppContext()).inflate(mGroupLayoutRes, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Listeners are set again on every bind and read holder.getAdapterPosition() when clicked,
        // so they follow the row after inserts or removals shift it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder instanceof GroupViewHolder) {
                    Unit unit = getUnit(holder.getAdapterPosition());
                    unit.folded = !unit.folded;
                    // Reset before notifying, because the notify calls make RecyclerView query
                    // getItemCount for the new total.
                    mSize = 0;
                    if (unit.folded) {
                        // Child rows start right after the header: a header at row 2 with 3
                        // children removes or inserts rows 3 to 5.
                        GroupListAdapter.this.notifyItemRangeRemoved(holder.getAdapterPosition() + 1, unit.children.size());
                    } else {
                        GroupListAdapter.this.notifyItemRangeInserted(holder.getAdapterPosition() + 1, unit.children.size());
                    }
                } else if (holder instanceof ChildViewHolder) {
                    Object data = getItem(holder.getAdapterPosition());
                    // Only V2TIMGroupInfo children start a chat; other child values only reach the
                    // external listener.
                    if (data instanceof V2TIMGroupInfo) {
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.setType(V2TIMConversation.V2TIM_GROUP);
                        chatInfo.setChatName(((V2TIMGroupInfo) data).getGroupName());
                        chatInfo.setId(((V2TIMGroupInfo) data).getGroupID());
                        Intent intent = new Intent(DemoApplication.instance().getApplicationContext(), ChatActivity.class);
                        intent.putExtra("chatInfo", chatInfo);
                        intent.putExtra("from", "groupList");
                        // Required because the activity is started from the application context,
                        // not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DemoApplication.instance().getApplicationContext().startActivity(intent);
                    }
                }
                if (itemClickLitener != null) {
                    itemClickLitener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickLitener != null) {
                    itemClickLitener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        // The cast holds for holders built by onCreateViewHolder, which only creates
        // FoldableViewHolder subclasses.
        onBindView((FoldableViewHolder) holder, position);
    }

    public void onBindView(FoldableViewHolder holder, int position) {
        if (holder instanceof GroupViewHolder) {
            TextView tv_name = holder.getView(R.id.tv_name);
            // A header row's item is unit.group, so header values must be Strings; child values
            // must be V2TIMGroupInfo for the cast below.
            String groupName = (String) getItem(position);
            tv_name.setText(groupName);
        }
        if (holder instanceof ChildViewHolder) {
            TextView tv_child_name = holder.getView(R.id.tv_child_name);
            TextView tv_unread = holder.getView(R.id.conversation_unread);
            V2TIMGroupInfo group = (V2TIMGroupInfo) getItem(position);
            tv_child_name.setText("# " + group.getGroupName());
            // The unread badge is hidden on every child row, whatever mHasShowUnreadDot holds.
            tv_unread.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof ConversationCommonHolder) {
            ((ConversationCommonHolder) holder).conversationIconView.setBackground(null);
        }
    }

    /**
     * Maps a flat row position onto the units. Example: units [A folded, B unfolded with 3
     * children] give rows 0=A, 1=B, 2..4=B's children. For position 3, index becomes 1 at B and
     * then 4, so childIndex = 3-1-(4-3) = 1, the second child. A position past the end returns null.
     */
    @Override
    public Object getItem(int position) {
        int index = -1;
        for (Unit<K, V> unit : mData) {
            if (unit.folded) {
                index++;
                if (index == position) {
                    return unit.group;
                }
            } else {
                index++;
                if (index == position) {
                    return unit.group;
                }
                index += unit.children.size();
                if (position <= index) {
                    int childIndex = unit.children.size() - 1 - (index - position);
                    return unit.children.get(childIndex);
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Counts rows only when the cache is cleared; after an external mData change without a
        // reset, the old count stays.
        if (mSize == 0) {
            int count = 0;
            for (Unit<K, V> unit : mData) {
                // Folded units give 1 row and unfolded ones 1 plus their children: A folded and B
                // with 3 children give 1 + 4 = 5.
                count += (unit.folded ? 1 : unit.children.size() + 1);
            }
            mSize = count;
        }
        return mSize;
    }

    @Override
    public int getItemViewType(int position) {
        // Same walk as getItem; a position past the last row is reported as GROUP.
        int index = -1;
        for (Unit<K, V> unit : mData) {
            if (unit.folded) {
                index++;
                if (index == position) {
                    return FoldableViewHolder.GROUP;
                }
            } else {
                index++;
                if (index == position) {
                    return FoldableViewHolder.GROUP;
                }
                index += unit.children.size();
                if (position <= index) {
                    return FoldableViewHolder.CHILD;
                }
            }
        }
        return FoldableViewHolder.GROUP;
    }

    public void removeItem(int position) {
        // The position indexes units in mData, not rows; the same number goes to
        // notifyItemRemoved, and a full refresh follows it.
        mData.remove(position);
        mSize = 0;
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * count ends at the last row index of each unit, and the first unit whose last row reaches the
     * position is returned. A folded with B holding 3 children gives counts 0 and 4, so position 3
     * resolves to B. Past the end it returns null.
     */
    private Unit<K, V> getUnit(int position) {
        int count = -1;
        for (Unit<K, V> unit : mData) {
            count += (unit.folded ? 1 : unit.children.size() + 1);
            if (position <= count) {
                return unit;
            }
        }
        return null;
    }

    protected static abstract class FoldableViewHolder extends RecyclerView.ViewHolder {
        static final int GROUP = 0;
        static final int CHILD = 1;

        private View convertView;
        private SparseArray<View> views;

        public FoldableViewHolder(@NonNull View itemView) {
            super(itemView);
            this.views = new SparseArray<View>();
            this.convertView = itemView;
        }

        /**
         * Caches each findViewById result by id. The cast is unchecked, so the caller's T must
         * match the real view, and an id that isn't found is looked up again on each call.
         */
        public <T extends View> T getView(int resId) {
            View childView = views.get(resId);
            if (childView == null) {
                childView = convertView.findViewById(resId);
                views.put(resId, childView);
            }
            return (T) childView;
        }
    }

    protected static class GroupViewHolder extends FoldableViewHolder {
        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    protected static class ChildViewHolder extends FoldableViewHolder {
        public ChildViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public void setItemTopTextSize(int textSize) {
        mTopTextSize = textSize;
    }

    public int getItemTopTextSize() {
        return mTopTextSize;
    }

    public void setItemBottomTextSize(int textSize) {
        mBottomTextSize = textSize;
    }

    public int getItemBottomTextSize() {
        return mBottomTextSize;
    }

    public void setItemDateTextSize(int dateTextSize) {
        this.mDateTextSize = dateTextSize;
    }

    public int getItemDateTextSize() {
        return mDateTextSize;
    }


    public void setItemAvatarRadius(int radius) {
        mItemAvatarRadius = radius;
    }

    public int getItemAvatarRadius() {
        return mItemAvatarRadius;
    }

    public void disableItemUnreadDot(boolean isReverseDot) {
        // The flag is stored inverted: passing true turns the unread dot off.
        this.mHasShowUnreadDot = !isReverseDot;
    }

    public boolean hasItemUnreadDot() {
        return mHasShowUnreadDot;
    }
}
