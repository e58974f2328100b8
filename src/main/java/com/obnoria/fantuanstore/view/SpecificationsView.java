/*
 * Shows a list of specification groups, each holding a nested list of option values, and tracks
 * which option is chosen per group. A tap on an option rewrites the check flags on the group's own
 * value objects and records the choice in selectedMap under the group's outer position. setData
 * seeds that map from flags already set on the data. Whenever the map holds one entry per group,
 * the listener is called. getSpecificationValue joins the chosen names in group order.
 */
package com.obnoria.fantuanstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewItemBindView;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.entity.SpecificationSelected;
import com.obnoria.fantuanstore.entity.SpecificationsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SpecificationsView extends RelativeLayout implements OnRecyclerViewItemBindView<SpecificationsEntity>{

    private Context context;

    /**
     * Read from spe_isCancel, default false. When true, tapping an already checked option unchecks
     * it and drops that group's entry.
     */
    private boolean isCancel;
    /**
     * Read from spe_isClick, default true. When false, taps are ignored, but check states still
     * come from the data.
     */
    private boolean isClick;

    private QyRecyclerView recycler;
    private QyRecyclerviewAdapter<SpecificationsEntity> adapter;

    /**
     * Keyed by the outer adapter position of a group. put replaces any earlier entry, so each
     * group has at most one. When the size equals the group count, selection is complete.
     */
    private HashMap<Integer,SpecificationSelected> selectedMap;

    public SpecificationsView(Context context) {
        super(context);
        initView(context,null);
    }

    public SpecificationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public SpecificationsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // The one-argument constructor passes null attrs here, so both flags take their defaults.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpecificationsView);
        isCancel = typedArray.getBoolean(R.styleable.SpecificationsView_spe_isCancel, false);
        isClick = typedArray.getBoolean(R.styleable.SpecificationsView_spe_isClick, true);
        typedArray.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated unattached and then added with explicit params, so the content matches the
        // parent's width and wraps its height.
        View view = inflater.inflate(R.layout.specification_layout, this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        addView(view);

        recycler = view.findViewById(R.id.recycler);
        adapter = new QyRecyclerviewAdapter<SpecificationsEntity>(context,R.layout.specification_item_layout);
        adapter.setOnRecyclerViewItemBindView(this);
        recycler.setAdapter(adapter);

        selectedMap = new HashMap<>();
    }

    private OnSelectedEndLisenter mOnSelectedEndLisenter;

    public void setOnSelectedEndLisenter(OnSelectedEndLisenter mOnSelectedEndLisenter) {
        this.mOnSelectedEndLisenter = mOnSelectedEndLisenter;
    }

    /**
     *判断是否选择结束
     * */
    public boolean isSelectEnd(){
        // Only the counts are compared. With no groups and an empty map, this returns true.
        if (selectedMap.size() == adapter.getData().size()){
            return true;
        }else {
            return false;
        }
    }

    public void setData(List<SpecificationsEntity> data){
        // A null list leaves the previous data and selections in place.
        if (data == null) return;
        // Cleared so entries from earlier data don't survive. The adapter gets the new list before
        // seeding because updateSelectSpecifications compares against adapter.getData().size().
        selectedMap.clear();
        adapter.setData(data);
        // If one group has several values flagged as checked, each later one overwrites the entry,
        // so the last wins. The listener can fire during seeding if every group already has a
        // check.
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < data.get(i).getChildList().size(); j++) {
                if (data.get(i).getChildList().get(j).isCheck()){
                    updateSelectSpecifications(i,data.get(i),data.get(i).getChildList().get(j),true);
                }
            }
        }
    }

    /**
     * 获取所选择的规格的名字
     * */
    public String getSpecificationValue(){
        // Returns null, not an empty string, when nothing is selected.
        if (selectedMap.size() <= 0) return null;
        StringBuffer specification = new StringBuffer();
        Set<Integer> keys = selectedMap.keySet();//取出所有的键
        List<Integer> keyList = new ArrayList<>();//新集合保存所有键
        for (Integer key : keys) {//填充
            keyList.add(key);
        }
        // HashMap iteration order is not defined, so the keys are sorted. For example, {2:"Large",
        // 0:"Red"} gives "Red Large". The final trim removes the trailing space.
        Collections.sort(keyList);
        for (Integer key : keyList) {
            specification.append(selectedMap.get(key).getValue().getSpecificationsValueName()+" ");
        }
        return specification.toString().trim();
    }

    /**
     * Returns the live map, so changes made by the caller alter this view's state.
     */
    public HashMap<Integer,SpecificationSelected> getSelectedMap(){
        return selectedMap;
    }


    @Override
    public void setItemBindViewHolder(QyRecyclerViewHolder qyRecyclerViewHolder, SpecificationsEntity specificationsEntity, int position) {
        qyRecyclerViewHolder.setText(R.id.tv_key_name,specificationsEntity.getSpecificationKeyName());
        QyRecyclerView child_recycler = qyRecyclerViewHolder.getView(R.id.child_recycler);
        // A fresh child adapter is built on every bind. The check state lives in the entity's
        // value objects, so a recycled row rebinds correctly.
        ChildAdapter childItemAdapter = new ChildAdapter(position,specificationsEntity);
        child_recycler.setAdapter(childItemAdapter);
    }

    public class ChildAdapter extends QyRecyclerviewAdapter<SpecificationsEntity.SpecificationsValue> implements OnRecyclerViewItemBindView<SpecificationsEntity.SpecificationsValue> {

        /**
         * Used as the selectedMap key for this group.
         */
        private int parentPosition;

        private SpecificationsEntity parent;

        public ChildAdapter(int position,SpecificationsEntity parent) {
            super(context, R.layout.specification_item_child_layout);
            this.parent = parent;
            this.parentPosition = position;
            setOnRecyclerViewItemBindView(this);
            setData(parent.getChildList());
        }

        @Override
        public void setItemBindViewHolder(QyRecyclerViewHolder qyRecyclerViewHolder, SpecificationsEntity.SpecificationsValue specificationsValue, int position) {
            qyRecyclerViewHolder.setText(R.id.item_content,specificationsValue.getSpecificationsValueName());
            CheckedTextView check = qyRecyclerViewHolder.getView(R.id.item_content);
            check.setChecked(specificationsValue.isCheck());
            qyRecyclerViewHolder.setItemOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClick){
                        // position is the row index captured at bind time. updateStatus reads
                        // getData(), which is the group's own child list.
                        updateStatus(position);
                    }
                }
            });
        }

        private void updateStatus(int position){
            // Single-choice mode: tapping the checked option does nothing. Otherwise the tapped
            // option is checked, the others are cleared, and the group's entry is replaced.
            if (!isCancel) {
                if (!getData().get(position).isCheck()) {
                    for (int j = 0; j < getData().size(); j++) {
                        if (j == position) {
                            getData().get(j).setCheck(true);
                            updateSelectSpecifications(parentPosition, parent, getData().get(j),true);
                        } else {
                            getData().get(j).setCheck(false);
                        }
                    }
                    // Rebinds every row so each CheckedTextView shows the new flags.
                    notifyDataSetChanged();
                }
            } else {
                // Toggle mode: tapping the checked option clears it and removes the group's key;
                // the nulls are fine because removal ignores them. Any other tap selects it as in
                // single-choice mode.
                for (int j = 0; j < getData().size(); j++) {
                    if (j == position) {
                        if (getData().get(j).isCheck()) {
                            getData().get(j).setCheck(false);
                            updateSelectSpecifications(parentPosition, null, null,false);
                        } else {
                            getData().get(j).setCheck(true);
                            updateSelectSpecifications(parentPosition, parent, getData().get(j),true);
                        }
                    } else {
                        getData().get(j).setCheck(false);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新已经选择的数据
     *
     * @param position       外面的位置
     * @param key      父级数据
     * @param value 子级数据
     * @param isSelect 是否选中
     * */
    private void updateSelectSpecifications(int position, SpecificationsEntity key , SpecificationsEntity.SpecificationsValue value , boolean isSelect) {
        if (isSelect) {
            SpecificationSelected specificationSelected = new SpecificationSelected();
            specificationSelected.setKey(key);
            specificationSelected.setValue(value);
            selectedMap.put(position, specificationSelected);
        } else {
            selectedMap.remove(position);
        }
        // Runs after every change while the map is complete. Switching an option in a complete
        // selection fires again, while a deselect drops the size below the count and doesn't fire.
        if (mOnSelectedEndLisenter !=null && adapter.getData().size() == selectedMap.size()){
            mOnSelectedEndLisenter.OnSelectEnd(selectedMap);
        }
    }

    /**
     * Receives the same live map that getSelectedMap returns.
     */
    public interface OnSelectedEndLisenter {
        void OnSelectEnd(HashMap<Integer,SpecificationSelected> map);
    }

}
