/*
 * Builds each row of a gallery post list: the post thumbnail, owner name and avatar, like and
 * comment counts, and buttons to like, follow, block, comment, report, draw, share and unpublish.
 * The gallery supplies the post for each position. dbHelper holds the local like, follow and block
 * records that decide the icons, and it is shared with the click listeners and result callbacks
 * that the rows create. Which buttons respond depends on whether a client token or client id
 * exists and on whether the post belongs to the current client. close releases dbHelper.
 */
package com.fenvidex.colouring.gallery;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.PictureFiles;
import com.fenvidex.colouring.data.Gallery;
import com.fenvidex.colouring.data.Post;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import app.gallery.GalleryStore;
import app.gallery.ImageCache;
import app.gallery.PictureLibrary;

import java.io.File;

/**
 * List adapter showing the posts of a gallery together with their actions.
 */
public class ImageHelper extends GalleryAdapter {

    public static final int UNSET = 0;
    /**
     * When false, rows get a bordered background and tapping the owner name opens the owner's
     * screen. Tapping the avatar opens that screen in either case.
     */
    public final boolean ownerClickable;
    /**
     * Created in the constructor and handed to LikeClickListener, FollowClickListener and their
     * callbacks, which read and write the same database through it.
     */
    public CommentReportHelper dbHelper = null;


    public ImageHelper(Context context, final Gallery gallery, boolean ownerClickable) {
        super(context, gallery);
        Colouring.isHighEndDevice(context);
        // getView reads this helper on every bind, so it has to exist before the first row is
        // drawn.
        dbHelper = new CommentReportHelper(context);
        this.ownerClickable = ownerClickable;
    }

    /**
     * Loads a thumbnail asynchronously into the view, showing a placeholder until it arrives and
     * using no fade-in. The completion callback does nothing.
     */
    public static void loadImage(String imageUrl, ImageView mImageView) {
        Builders.IV.F<?> builder = Ion.with(mImageView);
        builder.placeholder(R.drawable.thumb_placeholder);
        builder.fadeIn(false);
        builder.load(imageUrl).setCallback(new FutureCallback<ImageView>() {
            @Override
            public void onCompleted(Exception e, ImageView o) {
                // nothing to do once the thumbnail request finishes
            }
        });
    }

    @Override
    public void applyBackground(Drawable drawable, View resultView) {
        // Sets the drawable as the background of the row's category base image view.
        ImageView categoryBaseImage = (ImageView) resultView.findViewById(R.id.category_base_image);
        categoryBaseImage.setBackground(drawable);
    }

    /**
     * Does nothing when dbHelper is null.
     */
    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Returns the index of the last entry in gallery.po equal to id, or -1 when none matches.
     * indexOf gives -1 on no match, and the loop only overwrites on a match. For example, po
     * ["7","9","7"] with id "7" gives 2.
     */
    public int positionOf(String id) {
        int position = gallery.po.indexOf(id);
        for (int i = 0; i < gallery.po.size(); i++) {
            if (gallery.po.get(i).equals(id)) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Joins the gallery base URL, author token, file path and file name, then ".jpg", with no
     * separators added. For example, base ".../g/", token "t", filepath "/p/" and filename "f"
     * give ".../g/t/p/f.jpg".
     */
    public final String imageUrl(Post mobileImage) {
        return ImageCache.getGalleryUrl(context) + mobileImage.customerToken + mobileImage.filepath + mobileImage.filename + ".jpg";
    }

    /**
     * Sets the like icon and formats the count into the likes string. With optimistic true, the
     * count is shifted to show the expected result before the server answers: 5 likes show as 6
     * for a like and 4 for an unlike.
     */
    public final void updateLikes(TextView likes, ImageButton likeBtn, boolean likeYes, Post item,
                             boolean optimistic) {
        String txt = context.getString(R.string.likes);
        String likesMessage = String.format(txt, item.likes);
        if (likeYes) {
            likeBtn.setImageResource(R.drawable.like);
            if (optimistic) {
                likesMessage = String.format(txt, item.likes + 1);
            }
        } else {
            likeBtn.setImageResource(R.drawable.unlike);
            if (optimistic) {
                // Only counts above 1 are lowered. A count of 1 stays at 1, so an optimistic
                // unlike never displays 0 or less.
                if (item.likes > 1) {
                    likesMessage = String.format(txt, item.likes - 1);
                }
            }
        }
        likes.setText(likesMessage);
    }

    @Override
    public int getCount() {
        // A null gallery gives an empty list.
        return gallery != null ? gallery.po.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Rows fetch their post through gallery.getPostForPosition, so no item object or stable
        // id is provided.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView mImageView;
        // A recycled row has its image and background cleared, so the previous post's picture does
        // not stay visible while the new thumbnail loads.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fragment_gallery_detail, null);
            mImageView = (ImageView) convertView.findViewById(R.id.gallery_detail);
        } else {
            mImageView = (ImageView) convertView.findViewById(R.id.gallery_detail);
            mImageView.setImageDrawable(null);


            mImageView.setBackground(null);
        }

        Resources r = context.getResources();
        final Post item = gallery.getPostForPosition(position);

        // The adapter's context is cast to PackActivity, so rows can only be built when the
        // adapter was created with that activity.
        final PackActivity pack = (PackActivity) context;
        loadImage(imageUrl(item), mImageView);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the screen being left is a GalleryPostsFragment, this post's id is stored
                // in the static scrollToId before navigating away.
                Fragment scr = pack.getFragmentManager().findFragmentById(R.id.container);
                if (scr instanceof GalleryPostsFragment) {
                    final GalleryPostsFragment df = (GalleryPostsFragment) scr;
                    GalleryPostsFragment.scrollToId = item.id + "";
                }

                // The thumbnail tap and the comments button open the same screen, 35, passing the
                // author, the image URL and the post id as a string.
                pack.navigateTo(35, false, item.customerToken, imageUrl(item),
                        item.id + "");

            }
        });

        // Update name
        TextView nameView = (TextView) convertView.findViewById(R.id.post_owner);
        // Falls back to the author token when the post has no name.
        if (item.name != null) {
            nameView.setText(item.name);
        } else {
            nameView.setText(item.customerToken);
        }
        if (!ownerClickable) {
            convertView.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.border_gallery_detail));

            nameView.setClickable(true);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Fragment scr = pack.getFragmentManager().findFragmentById(R.id.container);
                    if (scr instanceof GalleryPostsFragment) {
                        final GalleryPostsFragment df = (GalleryPostsFragment) scr;
                        GalleryPostsFragment.scrollToId = item.id + "";
                    }


                    pack.navigateTo(27, false, item.customerToken);
                }
            });
        }

        ImageView avatar = (ImageView) convertView.findViewById(R.id.owner_avatar);
        String url = item.avatar;
        if (url != null && !url.startsWith("http")) {
            url = ImageCache.getGalleryUrl(context) + "avatar/" + item.customerToken + "/" + item.avatar;
        }

        Builders.IV.F<?> avatarBuilder = Ion.with(avatar);
        avatarBuilder.placeholder(R.drawable.default_avatar);
        avatarBuilder.load(url).setCallback(new EmptyImageCallback(this));
        avatar.setClickable(true);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment scr = pack.getFragmentManager().findFragmentById(R.id.container);
                if (scr instanceof GalleryPostsFragment) {
                    final GalleryPostsFragment df = (GalleryPostsFragment) scr;
                    GalleryPostsFragment.scrollToId = item.id + "";
                }

                pack.navigateTo(27, false, item.customerToken);
            }
        });

        // Update likes
        TextView likes = (TextView) convertView.findViewById(R.id.likes);
        // Shows the raw count. When a client token exists, updateLikes below replaces it with the
        // formatted text.
        likes.setText(item.likes + "");

        ImageButton likeBtn = (ImageButton) convertView.findViewById(R.id.likeBtn);
        ImageButton followBtn = (ImageButton) convertView.findViewById(R.id.followBtn);

        // There are three cases. With a client token, like and follow work and their icons come
        // from the local tables. With no client id either, taps only show a login hint snackbar.
        // With a client id but no token, taps open the login dialog.
        if (ReportService.getClientToken(pack) != null) {
            // optimistic is false, so the count is shown as stored on the post.
            updateLikes(likes, likeBtn, dbHelper.isLiked(dbHelper.getReadableDatabase(),
                    ReportService.getClientId(pack), item.id), item, false);

            // A new listener is made on every bind, tying the button to this row's post and views,
            // so a recycled row acts on its current post.
            final LikeClickListener clickListener = new LikeClickListener(this, pack, item, likes, likeBtn);
            likeBtn.setOnClickListener(clickListener);

            if (dbHelper.isFollowing(dbHelper.getReadableDatabase(),
                    ReportService.getClientId(pack), item.customerToken)) {
                followBtn.setImageResource(R.drawable.follow);
            } else {
                followBtn.setImageResource(R.drawable.unfollow);
            }

            // This adapter is passed twice: once as the helper and once as the adapter the
            // callback refreshes.
            final FollowClickListener followListener = new FollowClickListener(this, pack, item, followBtn, this);
            followBtn.setOnClickListener(followListener);
        } else if (ReportService.getClientId(pack) == null) {
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pack.showSnackbar(R.string.login_follow_desc, -1, R.color.beanred);
                }
            });
            likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pack.showSnackbar(R.string.login_like_desc, -1, R.color.beanred);
                }
            });
        } else {
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginRequiredDialog(context);
                }
            });
            likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoginRequiredDialog(context);
                }
            });
        }

        ImageButton blockBtn = (ImageButton) convertView.findViewById(R.id.blockBtn);
        // The icon is reset to unblocked on every bind. Blocked status is checked only when the
        // button is tapped.
        blockBtn.setImageResource(R.drawable.unblocked);
        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // An author already in the local block table only gets a snackbar. Otherwise the
                // block dialog opens with the author's token, the display name from
                // GalleryStore.authorsByToken and the resolved avatar URL.
                if (!dbHelper.isBlocked(db, item.customerToken)) {
                    LabelHolder text = GalleryStore.authorsByToken.get(item.customerToken);
                    String thumb_url = item.avatar;
                    if (thumb_url != null && !thumb_url.startsWith("http")) {
                        thumb_url = ImageCache.getGalleryUrl(context) + "avatar/" + item.customerToken + "/" + item.avatar;
                    }

                    String customer_md5 = item.customerToken;
                    String user_name = text.text;

                    DialogFragment df = new BlockUserDialog();
                    Bundle args = new Bundle();
                    args.putInt("id", -1);
                    args.putString("CUSTOMER_MD5", customer_md5);
                    args.putString("CUSTOMER_NAME", user_name);
                    args.putString("CUSTOMER_AVATAR_URL", thumb_url);

                    df.setArguments(args);
                    df.show(((PackActivity) context).getFragmentManager(), "d");
                } else {
                    pack.showSnackbar(R.string.already_blocked, 0, R.color.greenapple);
                }
            }
        });

        ImageButton commentsBtn = (ImageButton) convertView.findViewById(R.id.commentsBtn);

        // Update comments
        TextView comments = (TextView) convertView.findViewById(R.id.comments);
        comments.setText(item.numberOfComments + "");

        commentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment scr = pack.getFragmentManager().findFragmentById(R.id.container);
                if (scr instanceof GalleryPostsFragment) {
                    final GalleryPostsFragment df = (GalleryPostsFragment) scr;
                    GalleryPostsFragment.scrollToId = item.id + "";
                }


                pack.navigateTo(35, false, item.customerToken, imageUrl(item),
                        item.id + "");
            }
        });

        final ImageButton reportBtn = (ImageButton) convertView.findViewById(R.id.reportBtn);
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                int id = item.id;

                DialogFragment df = new ReportDialogFragment();
                Bundle args = new Bundle();
                // The report dialog gets id -1 and the post's id under PICTURE_ID.
                args.putInt("id", -1);
                args.putInt("PICTURE_ID", id);
                df.setArguments(args);
                df.show(((PackActivity) context).getFragmentManager(), "d");

            }
        });

        ImageButton moreLikeThisIconBtn = (ImageButton) convertView.findViewById(R.id.moreLikeThisIconBtn);
        // On screen 34 the more-like-this button is hidden and gets no listener.
        if (PackActivity.currentScreen == 34) {
            moreLikeThisIconBtn.setVisibility(View.GONE);
        } else {
            moreLikeThisIconBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pack.openGalleryCategory(item.picture_app_id);
                }
            });
        }

        ImageButton drawBtn = (ImageButton) convertView.findViewById(R.id.drawBtn);
        drawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pack.isPictureUnlocked(item.picture_app_id);

                // A locked picture opens the purchase dialog. An unlocked one gets an artwork file
                // created and a download started into it, and storage failures are shown as error
                // dialogs 700 and 701.
                if (!pack.isPictureUnlocked(item.picture_app_id)) {
                    pack.showPurchaseDialog(-1, PictureLibrary.getPicture(item.picture_app_id), true);
                } else {
                    File file = null;
                    try {
                        file = PictureFiles.createArtworkFileWithRetry(pack, item.picture_app_id);
                        pack.startPictureDownload(PictureLibrary.getPicture(item.picture_app_id),
                                item.picture_app_id, file.getAbsolutePath(), 4, "myart");
                    } catch (PictureFiles.StorageNotMountedException snme) {
                        pack.showErrorDialog(700, "mount error", "PackDetail");
                    } catch (PictureFiles.DirectoryMissingException dme) {
                        pack.showErrorDialog(701, "dir null error", "PackDetail");
                    }
                }
            }
        });

        ImageButton shareBtn = (ImageButton) convertView.findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String imageUrl = imageUrl(item);
                String galleryItemId = item.id + "";

                // Screen 30 receives the image URL and the post id.
                pack.navigateTo(30, false, imageUrl, galleryItemId);

            }
        });

        Button unpublishBtn = (Button) convertView.findViewById(R.id.unpublishBtn);
        // Unpublish is wired on every row; the visibility step below decides whether the button
        // can be seen.
        unpublishBtn.setOnClickListener(new UnpublishClickListener(this, pack, item));

        // The current client's own posts hide like, follow and report and show unpublish, while
        // other posts show the reverse. Visibility is set in both branches so a recycled row does
        // not keep the previous post's state.
        if (item.customerToken.equals(ReportService.getClientId(pack))) {
            likeBtn.setVisibility(View.GONE);
            followBtn.setVisibility(View.GONE);
            reportBtn.setVisibility(View.GONE);
            unpublishBtn.setVisibility(View.VISIBLE);
        } else {
            likeBtn.setVisibility(View.VISIBLE);
            followBtn.setVisibility(View.VISIBLE);
            reportBtn.setVisibility(View.VISIBLE);
            unpublishBtn.setVisibility(View.GONE);
        }

        // Shows the price badge on pictures that are not yet unlocked.
        if (!pack.isPictureUnlocked(item.picture_app_id)) {
            ImageView priceView = (ImageView) convertView.findViewById(R.id.picture_price);
            priceView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
