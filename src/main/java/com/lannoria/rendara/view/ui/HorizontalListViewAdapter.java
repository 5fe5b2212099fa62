/*
 * Binds a horizontal strip of avatar tiles. Position 0 is a fixed add tile, the last position is
 * blank, and positions between them show the RelativeTable at position minus one, with a name and
 * a round avatar. The avatar comes from a stored local bitmap when one exists, otherwise from an
 * http URL through ImageLoader, whose result is rounded, shown and saved; other cases show a
 * default icon. updateListView swaps the list and asks the list view to rebind.
 */
package com.lannoria.rendara.view.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendara.greendao.RelativeTable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lannoria.rendara.R;
import com.lannoria.rendara.utils.BitmapUtils;
import com.lannoria.rendara.utils.DpToPxUtils;

import java.util.ArrayList;
import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    //动态监护用户集合
    private List<RelativeTable> friendList = new ArrayList<RelativeTable>();
    /**
     * Position drawn as selected; -1 matches no position.
     */
    private int selectIndex = -1;

    /**
     * Keeps the caller's list reference; it must not be null, because getCount calls size() on it.
     */
    public HorizontalListViewAdapter(Context context, List<RelativeTable> list)
    {
        this.mContext = context;
        this.friendList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // The count includes the add and blank tiles, so positions 1 to size-2 show list elements
        // 0 to size-3.
        return friendList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.horizontal_list_item, null);
            holder.mImage = (ImageView) convertView.findViewById(R.id.iv_me_friends_icon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.iv_me_friends_name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled views keep their earlier selected state and visibility, so both are set on
        // every bind. The tag names the picture a load may still put in; none at first.
        holder.mImage.setTag(null);
        if (position == selectIndex)
        {
            convertView.setSelected(true);
        }
        else
        {
            convertView.setSelected(false);
        }
        // Position 0 is checked first, so a one-element list shows only the add tile.
        if (position == 0)
        {
            holder.mImage.setImageResource(R.mipmap.icon_me_add);
            holder.mTitle.setText(mContext.getResources().getString(R.string.me_friends_add));
            holder.mImage.setVisibility(View.VISIBLE);
        }
        else if (position==friendList.size()-1)
        {
            // The blank tile only hides its image, leaving whatever drawable the recycled view
            // held.
            holder.mTitle.setText("");
            holder.mImage.setVisibility(View.INVISIBLE);
        }
        else
        {
            final RelativeTable dto = friendList.get(position - 1);
            holder.mImage.setVisibility(View.VISIBLE);
            // Tries the locally stored picture named by getUserImg before any network load.
            Bitmap localBitmap = BitmapUtils.getLocalBitmap(dto.getUserImg());
            if(localBitmap!=null){
            	holder.mImage.setImageBitmap(BitmapUtils.toRoundBitmap(localBitmap));
            	
            }else{
            	//加载网络头像
        		if(!TextUtils.isEmpty(dto.getUserImgUrl())&&dto.getUserImgUrl().startsWith("http")){
        			// The callback writes into this holder's views while they still show this entry.
        			final ViewHolder imageHolder = holder;
        			imageHolder.mImage.setTag(dto.getUserImgUrl());
        			ImageLoader.getInstance().loadImage(dto.getUserImgUrl(), new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// Drops the result if this holder has since been bound to a different
							// URL.
							if (!imageUri.equals(imageHolder.mImage.getTag())) return;
							imageHolder.mImage.setImageResource(R.mipmap.koala_small);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
							if (!imageUri.equals(imageHolder.mImage.getTag())) return;
							// A load that completes without a bitmap falls back to the default
							// icon.
							if(bitmap==null){
								imageHolder.mImage.setImageResource(R.mipmap.koala_small);
								return;
							}
							
							// The rounded copy is shown, while the unrounded bitmap is saved under
							// the key from getImgKey(getUserImg()).
							Bitmap bit = DpToPxUtils.toRoundBitmap(bitmap);
							imageHolder.mImage.setImageBitmap(bit);
							
							//保存
							BitmapUtils.saveMyBitmap(BitmapUtils.getImgKey(dto.getUserImg()), bitmap);
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
        			
        		}else{
        			// Without an http URL the default icon is shown.
        			holder.mImage.setImageResource(R.mipmap.koala_small);
        		}
            }
            holder.mTitle.setText(dto.getCareUserName());
        }

        return convertView;
    }

    private static class ViewHolder
    {
        private ImageView mImage;
        private TextView mTitle;
    }

    /**
     * Replaces the list reference and triggers a rebind; selectIndex is left unchanged.
     */
    public void updateListView(List<RelativeTable> list)
    {
        this.friendList = list;
        notifyDataSetChanged();
    }

}
