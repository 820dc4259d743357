/*
 * Binds one album's videos to grid cells through a ViewHolder so that views are looked up only
 * once per inflated row. A click on a cell's toggle flips the model's checked flag, adjusts a
 * running selectedCount and reports it to GalleryItemSelectListener. Select all and clear
 * selection reset every flag and the count together, then report and call notifyDataSetChanged.
 * getCount caches totalItemsCount, which the click handler and setAllSelected compare against.
 */
package test.multiVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.calculator.vault.R;
import com.example.albumwisegallary.Utils;

import interfaces.GalleryItemSelectListener;

import java.util.ArrayList;
import java.util.List;

import test.multiImage.ImagesImageModel;

@SuppressLint("NewApi")
public class MyGridVideoAdapter extends BaseAdapter{
	
	List<ImagesImageModel> items;
	LayoutInflater inflater;
	Context c;
	LinearLayout.LayoutParams params;
	int visibility=View.GONE;
	int w,h;
	/**
	 * Holds whatever getCount last returned, so it is filled only after the grid has asked for the
	 * count.
	 */
	int totalItemsCount;
	/**
	 * Starts at 0 and is adjusted per click or set by the bulk methods; it is never recounted from
	 * the models.
	 */
	int selectedCount;
	boolean isAllSelected;
	GalleryItemSelectListener mListener;
	public MyGridVideoAdapter(Context c,List<ImagesImageModel> items,GalleryItemSelectListener listener){
		this.items=items;
		this.mListener = listener;
		inflater=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.c=c;
		w=Utils.w;
		h=Utils.h;
		// Integer arithmetic scales against 480: w=400 gives 116, w=480 gives 150.
		if (w < 330) {
			params=new LinearLayout.LayoutParams(w*140/480,w*140/480);	
		}
		else if(w < 490){
			params=new LinearLayout.LayoutParams(w*140/480,w*140/480);	
		}
		else{
			params=new LinearLayout.LayoutParams(w*150/480,w*150/480);
		}
		params.setMargins(2, 2, 2, 2);
	}

	@Override
	public int getCount() {
		totalItemsCount = items.size();
		return totalItemsCount;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder holder;
		if(row==null){
			row=inflater.inflate(R.layout.raw_item_image, null);
			holder = new ViewHolder();
			holder.tb=(ToggleButton)row.findViewById(R.id.toggleButton1);
			// Attached once per inflated row; the tag, rewritten on every bind, tells it which
			// item the row currently shows.
			holder.tb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View buttonView) {
					
					int pos=(Integer)buttonView.getTag();
					// The flip follows the model's flag, not the button's state.
					if(items.get(pos).isChecked)
					items.get(pos).setChecked(false);
					else
					items.get(pos).setChecked(true);
					
					// With 3 of 4 selected, checking the last one gives selectedCount 4, the
					// listener receives 4, and isAllSelected becomes true.
					if(items.get(pos).isChecked)
						selectedCount++;
					else
						selectedCount--;
					mListener.onItemSelected(selectedCount);
					isAllSelected = (selectedCount == totalItemsCount)?true:false;
				}
			});
			holder.imageView=(ImageView)row.findViewById(R.id.imageButton1);
		
			holder.imageView.setLayoutParams(params);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			row.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}
		holder.tb.setVisibility(visibility);
		// Cells whose isFile is false get no image load.
		if(items.get(position).isFile){
			Glide.with(c).load(items.get(position).path).placeholder(R.drawable.error_video).error(R.drawable.error_video).into(holder.imageView);
		}
		holder.tb.setTag(position);
		holder.tb.setChecked(items.get(position).isChecked);
		return row;
	}

	public void setVisible(int vis){
		visibility=vis;
	}
	
	public void clearSelection(){
		
		for (ImagesImageModel imageModel : items) {
			imageModel.isChecked=false;
		}
		isAllSelected = false;
		selectedCount = 0 ;
		mListener.onItemSelected(selectedCount);
		// Rebinds the visible cells so their toggles pick up the cleared flags.
		notifyDataSetChanged();
	}
	
	public void setAllSelected() {
		// Each call reverses the previous bulk state. On 5 items the first call checks all and
		// sets the count to 5; the next call unchecks all and sets it to 0.
		isAllSelected = isAllSelected ? false : true;
		for (ImagesImageModel imageModel : items) {
			imageModel.isChecked = isAllSelected;
		}
		selectedCount = isAllSelected ? totalItemsCount : 0;
		mListener.onItemSelected(selectedCount);
		notifyDataSetChanged();
	}
	
	public ArrayList<String> getSelectedModel(){
		ArrayList<String> paths= new ArrayList<String>();
		for (ImagesImageModel model : items) {
			if(model.getchecked()){
				paths.add(model.path);
			}
		}
		return paths;
	}
	/**
	 * Stored as the row's tag so a recycled row hands back its views.
	 */
	private class ViewHolder
	{
		ImageView imageView;
		ToggleButton tb;
	}
	
}
