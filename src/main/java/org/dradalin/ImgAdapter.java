/*
 * Adapts a list of RowData to rows built from the img_row layout, each showing a description,
 * title, notes and a bitmap. The first time a row is built, its four child views are found once
 * and kept in a holder; recycled rows reuse that holder and only get new values.
 */
package org.dradalin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ImgAdapter extends ArrayAdapter<RowData> {


	/**
	 * Kept so getView can look up the layout inflater service.
	 */
	Context context;

	public ImgAdapter(Context context, int resourceId,
			List<RowData> objects) {
		super(context, resourceId, objects);
		this.context = context;
	}

	/*private view holder class*/
	private class ViewHolder {
		ImageView imageView;
		TextView txtTitle;
		TextView txtDesc;
		TextView txtNotes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		RowData rowData = getItem(position);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.img_row, null);
			holder = new ViewHolder();
			holder.txtDesc = (TextView) convertView.findViewById(R.id.desc);
			
			holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.txtNotes = (TextView) convertView.findViewById(R.id.notes);
			holder.imageView = (ImageView) convertView.findViewById(R.id.tag);			
			// Storing the holder as the tag lets a recycled row skip the four findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		holder.txtDesc.setText(rowData.getDesc());
		holder.txtTitle.setText(rowData.getTitle());
		holder.txtNotes.setText(rowData.getNotes());
		// The image comes from a bitmap already held by RowData, so no loading happens here.
		holder.imageView.setImageBitmap(rowData.getImage());

		return convertView;
	}

	}
