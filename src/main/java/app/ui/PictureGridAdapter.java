package app.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvidex.colouring.PictureFiles;
import com.fenvidex.colouring.data.Picture;

import com.koushikdutta.ion.Ion;
import app.gallery.PictureLibrary;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Grid cells of the My Art screen: each saved artwork's thumbnail ("-thumb.png" beside it).
 */
public class PictureGridAdapter extends BaseAdapter {

	public final Context context;
	public List<Picture> items;

	public PictureGridAdapter(Context context, List<Picture> items, Set<String> ownedSkus, String filter) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Lists the artworks again, after one was deleted.
	 */
	public void refresh() {
		try {
			items = PictureLibrary.loadPictures(context);
		} catch (PictureFiles.StorageNotMountedException | PictureFiles.DirectoryMissingException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			int size = (int) (110 * context.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new GridView.LayoutParams(size, size));
		}
		File artwork = items.get(position).getMostRecentUser();
		File thumb = new File(artwork.getParentFile(), artwork.getName().replace(".png", "-thumb.png"));
		Ion.with(image).load(Uri.fromFile(thumb).toString()).setCallback(new GridImageCallback(this));
		return image;
	}
}
