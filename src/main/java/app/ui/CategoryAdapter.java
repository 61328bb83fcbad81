/*
 * Builds the grid cells for one category of pictures. In getView a cell is created or recycled,
 * and any thumbnail task still tied to it is cancelled. The thumbnail then comes from one of three
 * sources: a background ThumbnailLoader for the user's most recent saved file, a bundled raw
 * resource, or an Ion download with a placeholder. Each ImageView gets a random string tag that
 * keys thumbTasks, which lets onDrawableLoaded and recycling find and drop the task. The cell's
 * border colour and its title, sash, price and cloud badges are then set from the category and the
 * picture.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Category;
import com.fenvidex.colouring.data.Picture;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ImageViewFuture;
import app.gallery.ImageCache;
import app.gallery.PictureLibrary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CategoryAdapter extends BaseAdapter implements ThumbnailLoader.DrawableListener {
	
	public final Context context;
	public final Category category;

	/**
	 * Set again on every getView call. It is true when the latest user file's name contains
	 * "_EDIT", which skips the stock thumbnail.
	 */
	public boolean loading = false;
	/**
	 * Keyed by the ImageView's random tag string. An entry is added when a loader starts and
	 * removed when it delivers or when its cell is recycled.
	 */
	public final Map<String, ThumbnailLoader> thumbTasks = new HashMap<String, ThumbnailLoader>();
	public final Random random = new Random();
	public final boolean useLargeThumbs;
		
	public CategoryAdapter(Context context, Category category) {
		this.context = context;
		this.category = category;
		// Decided once per adapter, this picks the "_large.png" download URL over the plain ".png"
		// one.
		useLargeThumbs = Colouring.isHighEndDevice(context);
	}
	
	@Override
	public void onDrawableLoaded(Drawable drawable, View container) {
		ImageView thumbView = (ImageView)container.findViewById(R.id.category_base_image);
		thumbView.setBackground(drawable);
		thumbTasks.remove(thumbView.getTag());
	}
	
	@Override
	public int getCount() {
		// A null category yields an empty grid.
		if (category!=null)
		{
			List<String> pictures = category.getCategoryPictureKeys();
			return pictures.size();
		}
		else
			return 0;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageView image = null;
		// A new cell is inflated without a parent and then used as the convertView.
		if (convertView==null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.image_category_layout, null);
			image = (ImageView)convertView.findViewById(R.id.category_base_image);
		}
		else
		{
			image = (ImageView)convertView.findViewById(R.id.category_base_image);
			// Clearing both layers stops a recycled cell from briefly showing the previous
			// picture's thumbnail.
			image.setImageDrawable(null);
			image.setBackground(null);
			// A loader started for the cell's old picture is cancelled and forgotten, so its
			// result does not keep a slot in thumbTasks.
			ThumbnailLoader pendingTask = thumbTasks.get(image.getTag());
			if (pendingTask!=null)
			{
				pendingTask.cancel(true);
				thumbTasks.remove(image.getTag());
			}
		}
		
		// The new tag is a random int as a string, for example "-18342". It keys this cell's
		// loader in thumbTasks.
		image.setTag(""+random.nextInt());
		
		Resources resources = context.getResources();

		// The position is mapped through category.po to a picture key. If no picture is found, the
		// cell is left blank with no badges.
		Picture picture = PictureLibrary.pictures.get( category.po.get(position) );
		
		loading = false;
		if (picture!=null)
		{
			File[] children = picture.getUserFilenames(context);
			if (children!=null && children.length!=0)
			{
				image.setBackground(null);
				
		    	// The loader is registered under the tag before it starts, so onDrawableLoaded can
		    	// remove it.
		    	ThumbnailLoader thumbTask = new ThumbnailLoader(this, context.getResources(), convertView);
		    	this.thumbTasks.put((String)image.getTag(), thumbTask);
		    	thumbTask.execute(picture.getMostRecentUser());
		    	
		    	loading = picture.getMostRecentUser().getName().contains("_EDIT");
			}
			else
			{				
				image.setBackground(null);
			}
			
			// an edited picture is shown by the thumbnail task only
			if (!loading)
			{
				String thumbName = picture.getThumb();
				thumbName = thumbName.replace("-", "_");
				int id;
				// Hyphens become underscores to form a valid resource name. For example, thumb
				// "cat-01" gives "cat_01" in the two named app variants and "cat_01break"
				// otherwise. getIdentifier returns 0 when no raw resource matches.
				id = resources.getIdentifier((StoreLinks.isChristianApp(context) || StoreLinks.isDoodleApp(context))?thumbName:thumbName + "break", "raw", image.getContext().getPackageName());
				
				if (id!=0)
				{
					InputStream is = null;
					try {
						is = resources.openRawResource(id);
						Bitmap thumb = BitmapFactory.decodeStream(is);
						image.setImageDrawable(new BitmapDrawable(resources, thumb));
					}
					finally {
						if (is!=null)
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}
				else
				{
					thumbName = picture.getThumb();
					thumbName = thumbName.replace("-", "_");
					String url;
					// For example, thumb "cat-01" gives baseUrl + "/thumbs/cat_01_large.png" on
					// high-end devices and ".../cat_01.png" otherwise.
					if (useLargeThumbs) url = ImageCache.baseUrl + "/thumbs/" + thumbName + "_large.png";
					else url = ImageCache.baseUrl + "/thumbs/" + thumbName + ".png";
					// Ion loads the URL into the ImageView and shows thumb_placeholder until the
					// download arrives.
					Builders.IV.F<?> builder = Ion.with(image);
					builder.placeholder(R.drawable.thumb_placeholder);
					ImageViewFuture request = builder.load(url);
					CategoryImageCallback imageCallback = new CategoryImageCallback(this);
					request.setCallback(imageCallback);
				}
			}

			String col = category.col;
			// Color.parseColor throws IllegalArgumentException for a malformed string, so
			// category.col must be a valid colour such as "#FF8800".
			int borderColour = Color.parseColor(col);

			int borderWidth = (int)resources.getDimension(R.dimen.bg_border_width);

			ImageView view = (ImageView)convertView.findViewById(R.id.category_bg);
			// The category_bg background must be a GradientDrawable or this cast fails. A dash
			// width of 0 draws a solid border.
			GradientDrawable background = (GradientDrawable)view.getBackground();
			background.setStroke(borderWidth, borderColour, 0.0f, 0.0f);
			
			TextView sash = (TextView)convertView.findViewById(R.id.pack_sash);
			ImageView price = (ImageView)convertView.findViewById(R.id.picture_price);
			ImageView cloud = (ImageView)convertView.findViewById(R.id.picture_cloud);

			boolean isDoodle = StoreLinks.isDoodleApp(context);
			if (isDoodle)
			{
				// This placeholder text stays when recentNames is null or has no entry for this
				// position.
				String name = "<---- title ------>";
				if (PictureLibrary.recentNames!=null && position < PictureLibrary.recentNames.length) name = PictureLibrary.recentNames[position];
				
				TextView imageTitle = ((TextView)convertView.findViewById(R.id.image_title));
				imageTitle.setVisibility(View.VISIBLE);
				imageTitle.setText(name);
				Space space = ((Space)convertView.findViewById(R.id.title_space));
				space.setVisibility(View.VISIBLE);
			}

			// Pictures the user has already saved show none of the three badges.
			if (picture.hasUserPics())
			{
				sash.setVisibility(View.GONE);
				price.setVisibility(View.GONE);
				cloud.setVisibility(View.GONE);
			}
			else
			{
				if (!picture.isNewFlag())
					sash.setVisibility(View.GONE);
				else
					sash.setVisibility(View.VISIBLE);
				
				// The context must be a PackActivity. The price badge shows only for a locked
				// picture with a non-zero price band.
				if (!((PackActivity)context).isPictureUnlocked(picture.getId()) && picture.getPriceBand()!=0)
					price.setVisibility(View.VISIBLE);
				else
					price.setVisibility(View.GONE);
				
				// The cloud badge shows when ImageCache reports the picture's file as missing.
				if (ImageCache.isPictureMissing(context, picture))
				{
					cloud.setVisibility(View.VISIBLE);
				}
				else
				{
					cloud.setVisibility(View.GONE);
				}
			}
		}
		
		return convertView;
	}
}
