/*
 * Drives an editable list that mixes image rows and text rows, letting the user replace, reorder
 * and delete entries and then export the result. The nested ViewType picks each row's view type
 * and layout from the entity's type string, and setMultiItemBindViewHolder binds content and click
 * handlers. setDataList loads ImageTxtEntity items, translating their type names to the internal
 * "image" and "txt", while getValue and getHtml translate back out; addImage and addTxt append
 * single rows. Edits change the adapter's own data list and then notify the list so rows rebind.
 */
package com.obnoria.fantuanstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.zennedor.qyuilib.adapter.QyRecyclerViewHolder;
import com.zennedor.qyuilib.adapter.QyRecyclerviewAdapter;
import com.zennedor.qyuilib.interfaces.OnItemViewTypeLayout;
import com.zennedor.qyuilib.interfaces.OnRecyclerViewMultiItemBindView;
import com.zennedor.qyuilib.util.ImageSelectUtil;
import com.zennedor.qyuilib.view.QyRecyclerView;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.obnoria.fantuanstore.R;
import com.obnoria.fantuanstore.dialog.TxtInputPopDialog;
import com.obnoria.fantuanstore.dialog.WarningDialog;
import com.obnoria.fantuanstore.entity.EditTxtImageEntity;
import com.obnoria.fantuanstore.entity.ImageTxtEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditTxtImageAdapter extends QyRecyclerviewAdapter<EditTxtImageEntity> implements
        OnRecyclerViewMultiItemBindView<EditTxtImageEntity> {
    /**
     * View type codes that ViewType returns alongside each layout; the binder switches on them.
     */
    private static final int VIEW_TYPE_IMAGE = 1;
    private static final int VIEW_TYPE_TXT = 2;

    private Context context;
    private QyRecyclerView recycler;
    private RelativeLayout root_view;
    private FragmentManager fm;

    /**
     * The context must be an Activity, because image picking casts it; root_view anchors the text
     * input popup and fm is passed to the image picker.
     */
    public EditTxtImageAdapter(Context context, QyRecyclerView recyclerView, RelativeLayout root_view, FragmentManager fm) {
        super(context, new ViewType());
        this.context = context;
        this.recycler = recyclerView;
        this.root_view = root_view;
        this.fm = fm;
        setOnRecyclerViewMultiItemBindView(this);
    }

    /**
     * Handlers look up their row through holder.getLayoutPosition() at click time rather than the
     * bound position, so after a move or delete they still edit the row the holder now shows.
     */
    @Override
    public void setMultiItemBindViewHolder(QyRecyclerViewHolder holder, EditTxtImageEntity entity, int viewType,
                                           int position) {
        switch (viewType) {
            case VIEW_TYPE_IMAGE:
                holder.setImage(R.id.im_content, entity.getContent());
                holder.setOnClickListener(R.id.im_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageSelectUtil.selectSingleImage((Activity) context, fm, true, false, new OnResultCallbackListener() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                // Only the first picked item's compressed path is kept; a null or
                                // empty result leaves the row unchanged.
                                if (result != null && result.size() > 0) {
                                    getData().get(holder.getLayoutPosition()).setContent(result.get(0).getCompressPath());
                                    notifyItemChanged(holder.getLayoutPosition());
                                }
                            }
                        });
                    }
                });
                break;
            case VIEW_TYPE_TXT:
                holder.setText(R.id.tv_content, entity.getContent());
                holder.setOnClickListener(R.id.tv_content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup opens with the row's current text; the entered content
                        // replaces it and the row is rebound.
                        TxtInputPopDialog.Show(context, root_view, entity.getContent(), new TxtInputPopDialog.OnContentLisener() {
                            @Override
                            public void onContent(String content) {
                                getData().get(holder.getLayoutPosition()).setContent(content);
                                notifyItemChanged(holder.getLayoutPosition());
                            }
                        });
                    }
                });
                break;
        }
        // Move and delete controls are wired for both row kinds, so both item layouts need these
        // views.
        holder.setOnClickListener(R.id.im_up_move, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveItem(holder.getLayoutPosition(), true);
            }
        });
        holder.setOnClickListener(R.id.im_down_move, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveItem(holder.getLayoutPosition(), false);
            }
        });
        holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal happens only after the user confirms in the warning dialog; the list is
                // then asked to lay out again once the row is gone.
                WarningDialog.Show(context, "系统提示", "是否删除该内容?", new WarningDialog.OnEventListener() {
                    @Override
                    public void onEvent() {
                        removeItem(holder.getLayoutPosition());
                        recycler.requestLayout();
                    }
                });
            }
        });
    }

    /**
     * Appends a row at the end; the url is later written into HTML as a local file path and
     * exported as an "images" entry.
     */
    public void addImage(String url) {
        EditTxtImageEntity editTxtImageEntity = new EditTxtImageEntity();
        editTxtImageEntity.setType("image");
        editTxtImageEntity.setContent(url);
        addData(editTxtImageEntity);
    }

    public void addTxt(String txt) {
        EditTxtImageEntity editTxtImageEntity = new EditTxtImageEntity();
        editTxtImageEntity.setType("txt");
        editTxtImageEntity.setContent(txt);
        addData(editTxtImageEntity);
    }

    /**
     * Swaps the row with its neighbour above or below, and does nothing at either end. With three
     * rows, moving row 0 up or row 2 down returns at once, while moving row 1 up swaps rows 0 and
     * 1.
     */
    private void moveItem(int position, boolean is_up) {
        if (is_up) {
            if (position == 0) {
                return;
            }
            List<EditTxtImageEntity> list = getData();
            Collections.swap(list, position, position - 1);
            // notifyItemMoved animates the swap, then the whole range is rebound so every row's
            // content matches the reordered list.
            notifyItemMoved(position, position - 1);
            notifyItemRangeChanged(0, getItemCount());
        } else {
            if (position == getItemCount() - 1) {
                return;
            }
            List<EditTxtImageEntity> list = getData();
            Collections.swap(list, position, position + 1);
            notifyItemMoved(position, position + 1);
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public static class ViewType implements OnItemViewTypeLayout<EditTxtImageEntity> {
        @Override
        public int[] setItemViewType(EditTxtImageEntity entity, int position) {
            // Index 0 holds the view type and index 1 the layout; a type other than "image" or
            // "txt" leaves both at zero.
            int[] view_types = new int[2];
            if (entity.getType().equals("image")) {
                view_types[0] = VIEW_TYPE_IMAGE;
                view_types[1] = R.layout.edit_image_item_layout;
            } else if (entity.getType().equals("txt")) {
                view_types[0] = VIEW_TYPE_TXT;
                view_types[1] = R.layout.edit_txt_item_layout;
            }
            return view_types;
        }

    }

    /**
     * Replaces all rows: only "images" becomes an image row, and every other type, such as "text",
     * becomes a text row.
     */
    public void setDataList(List<ImageTxtEntity> list) {
        List<EditTxtImageEntity> data = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            EditTxtImageEntity editTxtImageEntity = new EditTxtImageEntity();
            if (list.get(i).getType().equals("images")) {
                editTxtImageEntity.setType("image");
            } else {
                editTxtImageEntity.setType("txt");
            }
            editTxtImageEntity.setContent(list.get(i).getContent());
            data.add(editTxtImageEntity);
        }
        setData(data);
    }

    /**
     * Builds HTML in list order: text becomes an HTML-escaped paragraph and images become img tags
     * pointing at a local file URL, so the text a<b yields <p>a&lt;b</p>. An empty list gives an
     * empty string.
     */
    public String getHtml() {
        if (getData().size() <= 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).getType().equals("txt")) {
                stringBuffer.append("<p>" + TextUtils.htmlEncode(getData().get(i).getContent()) + "</p>");
            } else if (getData().get(i).getType().equals("image")) {
                stringBuffer.append("<img src=\"file:///" + getData().get(i).getContent() + "\"/>");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Turns "txt" into "text" and "image" into "images", names setDataList reads back; an empty
     * list returns null rather than an empty list.
     */
    public List<ImageTxtEntity> getValue() {
        if (getData().size() <= 0) {
            return null;
        }
        List<ImageTxtEntity> list = new ArrayList<>();
        for (int i = 0; i < getData().size(); i++) {
            ImageTxtEntity imageTxtEntity = new ImageTxtEntity();
            if (getData().get(i).getType().equals("txt")) {
                imageTxtEntity.setType("text");
            } else if (getData().get(i).getType().equals("image")) {
                imageTxtEntity.setType("images");
            }
            imageTxtEntity.setContent(getData().get(i).getContent());
            list.add(imageTxtEntity);
        }
        return list;
    }

}
