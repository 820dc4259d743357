/*
 * Binds a list of image models to grid cells that show a shortened name, a Glide thumbnail and a
 * toggle whose state is written back into the model. Entries whose isFile is true load their own
 * path; the rest are treated as albums and query MediaStore for their video count, keeping the
 * first path found as the thumbnail. That query stores the path in firstVideoPath, and getView
 * reads it right after in the same call.
 */
package test.multiVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.calculator.vault.R;
import com.example.albumwisegallary.Utils;

import java.util.ArrayList;
import java.util.List;

import test.multiImage.ImagesImageModel;

@SuppressLint("NewApi")
public class MyGridAdapter extends BaseAdapter{
	
	/**
	 * Checked state lives in these models, so getSelectedModel and clearSelection read and write
	 * the list rather than any view.
	 */
	List<ImagesImageModel> items;
	LayoutInflater inflater;
	Context c;
	/**
	 * Built once in the constructor and shared by the image of every cell.
	 */
	RelativeLayout.LayoutParams params;
	/**
	 * These view fields hold only the cell bound most recently, because each getView call
	 * overwrites them.
	 */
	ImageView imageView;
	ToggleButton tb;
	/**
	 * Applied to every toggle at bind time, so a setVisible call shows up only on cells bound
	 * after it.
	 */
	int visibility=View.GONE;
	int w,h;
	ImageView iv_mask;
	String firstVideoPath;
	
	public MyGridAdapter(Context c,List<ImagesImageModel> items){
		this.items=items;
		inflater=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.c=c;
		w=Utils.w;
		h=Utils.h;
		// Integer arithmetic scales against 720: w=300 gives 50 by 52, w=400 gives 72 by 72, and
		// w=720 gives 150 by 150.
		if (w < 330) {
			params=new RelativeLayout.LayoutParams(w*120/720,w*125/720);	
		}
		else if(w < 490){
			params=new RelativeLayout.LayoutParams(w*130/720,w*130/720);	
		}
		else{
			params=new RelativeLayout.LayoutParams(w*150/720,w*150/720);
		}
		params.setMargins(2, 2, 2, 2);
	}

	@Override
	public int getCount() {
		return items.size();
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
		// Recycled rows are reused, but there is no holder, so every view is looked up again on
		// each bind.
		if(row==null){
			row=inflater.inflate(R.layout.raw_item_album, null);
		}
		TextView text=(TextView)row.findViewById(com.example.ptnlib.R.id.textView1);
		TextView count=(TextView)row.findViewById(R.id.textView2);
		
		tb=(ToggleButton)row.findViewById(R.id.toggleButton1);
		tb.setVisibility(visibility);
		// The position comes from the tag, not the captured argument, so a recycled row writes to
		// the item it currently shows.
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				int pos=(Integer)buttonView.getTag();
				items.get(pos).setChecked(isChecked);
				
			}
		});
		
		String name=items.get(position).fileName;
		// Names longer than nine characters keep their first nine plus "..": "MyVacation" becomes
		// "MyVacatio..".
		if(name.length()>9){
			name=name.substring(0,9)+"..";
		}
		
		text.setText(name);
		imageView=(ImageView)row.findViewById(R.id.imageButton1);
		iv_mask=(ImageView)row.findViewById(R.id.iv_mask);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if(items.get(position).isFile){
			if(items.get(position).NeedBorder==true){
				iv_mask.setVisibility(View.VISIBLE);
			}else{
				iv_mask.setVisibility(View.GONE);
			}
			Glide.with(c).load(items.get(position).path).placeholder(R.drawable.error_video).error(R.drawable.error_video).into(imageView);
		}else{
			text.setVisibility(View.VISIBLE);
			// Runs a MediaStore query on every bind of an album cell, and must come before the
			// Glide call below because it sets firstVideoPath.
			int itemCount = photoCountByAlbum(items.get(position).fileName);
			count.setText(itemCount + " Video(s)");
			Glide.with(c).load(firstVideoPath).placeholder(R.drawable.error_video).error(R.drawable.error_video).into(imageView);
		}
		// The tag is set before setChecked because setChecked can fire the listener, which reads
		// the tag.
		tb.setTag(position);
		tb.setChecked(items.get(position).isChecked);
		return row;
	}

	public void setVisible(int vis){
		visibility=vis;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so visible toggles keep their old state until they are
	 * bound again.
	 */
	public void clearSelection(){
		for (ImagesImageModel imageModel : items) {
			imageModel.isChecked=false;
		}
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
	 * Returns how many rows match the bucket name. It returns 0 when there are no rows or when the
	 * query throws, including a null cursor.
	 */
	private int photoCountByAlbum(String album_name) {
		try {
			String searchParams = "bucket_display_name = ?";
			Cursor mPhotoCursor = c.getContentResolver()
					.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							null, searchParams, new String[] { album_name },
							MediaStore.Video.Media.DATE_TAKEN + " DESC");
			if (mPhotoCursor.getCount() > 0) {
				mPhotoCursor.moveToFirst();
				// column 1 is read as the video's file path
				firstVideoPath = mPhotoCursor.getString(1);
				int total = mPhotoCursor.getCount();
				// The cursor is closed before returning on both branches.
				mPhotoCursor.close();
				return total;
			} else {
				mPhotoCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
