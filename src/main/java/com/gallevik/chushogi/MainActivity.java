/*
 * Runs the game's main menu as a portrait, title-less screen that keeps the display on while
 * shown. Taps reach onClick, which switches on the view id: it launches the local match, online
 * lobby or options screen, opens a rules article chosen by the device language, or shows a dialog
 * of other games. The buttonClicked flag is set on each of the three launches and cleared in
 * onCreate and onResume. The other-games fragment is created once per activity and reused; its
 * dialog holds nine clickable icons, and each one opens a store page and closes the dialog.
 */
package com.gallevik.chushogi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private boolean buttonClicked;
    /**
     * Created once in onCreate and shown again on each other-games tap; checking isAdded on this
     * one instance is what keeps a second copy from appearing.
     */
    private DialogFragment otherGamesDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this call has to stay
        // ahead of setContentView below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The flag applies only while this activity's window is visible; other screens set their
        // own.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        otherGamesDialog = new OtherGamesDialogFragment();
        // Set false here and on every return to this menu, so after one launch the match, online
        // and option buttons do nothing until the menu shows again. This blocks a double tap from
        // starting two activities.
        buttonClicked = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate on first start and again each time a launched screen is
        // closed and the menu returns to the front.
        buttonClicked = false;
    }

    /**
     * Ids not listed in the switch fall through and do nothing.
     */
    public void onClick(View view){
        switch(view.getId())
        {
            case R.id.match:
                if(!buttonClicked) {
                    startActivity(new Intent(this, MatchActivity.class));
                    // Called directly after startActivity so the fade replaces the default
                    // transition for this launch.
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                    // Set only after the launch, so the first tap always starts its screen and
                    // later taps are ignored until onResume.
                    buttonClicked = true;
                }
                break;
            case R.id.onlinematch:
                if(!buttonClicked) {
                    startActivity(new Intent(this, OnlineLobbyActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    buttonClicked = true;
                }
                break;
            case R.id.option:
                if(!buttonClicked) {
                    startActivity(new Intent(this, OptionActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    buttonClicked = true;
                }
                break;
            case R.id.rule:
                Uri uri;
                // Only the language part of the default locale is compared, so regional variants
                // share an article: French in Canada and in France both give "fr". Any language
                // not matched below falls to the English article.
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage();
                if (language.equals("ja")) {
                    uri = Uri.parse("https://ja.wikipedia.org/wiki/%E4%B8%AD%E5%B0%86%E6%A3%8B");
                } else if (language.equals("fr")) {
                    uri = Uri.parse("https://fr.wikipedia.org/wiki/Ch%C5%AB_sh%C5%8Dgi");
                }
                else if (language.equals("ru")){
                    uri = Uri.parse("https://ru.wikipedia.org/wiki/%D0%A2%D1%8E_%D1%81%D1%91%D0%B3%D0%B8");
                }
                else if (language.equals("zh")){
                    uri = Uri.parse("https://zh.wikipedia.org/wiki/%E4%B8%AD%E5%B0%87%E6%A3%8B");
                }
                else if (language.equals("zh")){
                    uri = Uri.parse("https://zh.wikipedia.org/wiki/%E4%B8%AD%E5%B0%87%E6%A3%8B");
                }
                else if (language.equals("vi")){
                    uri = Uri.parse("https://vi.wikipedia.org/wiki/Chu_shogi");
                }
                else {
                    uri = Uri.parse("https://en.wikipedia.org/wiki/Chu_shogi");
                }
                // This path neither checks nor sets buttonClicked, so each tap sends a new view
                // intent to whatever app handles web links.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.othergames:
                // An empty tag is passed, so the fragment cannot be looked up by tag later. A tap
                // while the dialog is already shown does nothing.
                if (!otherGamesDialog.isAdded()) {
                    // The fragment is the framework android.app DialogFragment, so it must be
                    // shown through the framework getFragmentManager rather than the AppCompat
                    // support manager.
                    otherGamesDialog.show(getFragmentManager(), "");
                }
                break;
        }
    }

    /**
     * Public and static so the system can re-create the fragment through its no-argument
     * constructor without an outer activity reference.
     */
    public static class OtherGamesDialogFragment extends DialogFragment {
        private AlertDialog.Builder alert;
        private AlertDialog dialog;
        int itemcount = 2;
        int i;
        /**
         * Shared by all nine click listeners; each one assigns it just before building its intent,
         * so no listener depends on another's value.
         */
        Uri uri;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getActivity is the host activity while onCreateDialog runs, and it serves as the
            // builder's context and inflater source.
            alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getString(R.string.button_othergame));
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with no parent, so the root's layout params are not resolved against a
            // container; the dialog receives the view through setView below.
            View view = inflater.inflate(R.layout.othergame_dialog, null);
            // Only widthPixels is read, to size every icon by the same factor.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (true) {
                // nchess
                Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The factor is 380 divided by the screen width in pixels, computed in double
                // before the float cast. With widthPixels 1080 it is about 0.352, so an icon
                // decoded 432 px wide covers about 152 px of the 512 by 512 canvas and the rest
                // stays transparent. On a 380 px wide screen the factor is exactly 1, and wider
                // screens give smaller icons.
                canvas.scale((float) (380.0 / metrics.widthPixels), (float) (380.0 / metrics.widthPixels));

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.nchessicon);
                // Looked up in the inflated dialog view, not the activity layout, because the
                // dialog's views are not part of the activity's hierarchy.
                final ImageView imageView = view.findViewById(R.id.nchessview);
                // Drawn at the canvas origin in scaled coordinates with the default paint, so the
                // icon sits in the top-left corner of the bitmap.
                canvas.drawBitmap(bmp, 0, 0, null);
                // The ImageView then fits the 512 by 512 bitmap to its own bounds according to its
                // layout.
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=com.gallevik.nchess");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        // getDialog returns the dialog built in this method, so the listener
                        // closes the picker after handing the link to another app.
                        getDialog().dismiss();
                    }
                });
            }
            // Each block from here repeats the same steps with its own icon, view id and store
            // address; adding a game needs all three plus a matching view in othergame_dialog.
            if (true) {
                //makruk
                Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale((float) (380.0 / metrics.widthPixels), (float) (380.0 / metrics.widthPixels));

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.smartmakrukicon);
                // findViewById returns null if othergame_dialog has no view with this id, and
                // setImageBitmap would then throw.
                final ImageView imageView = view.findViewById(R.id.makrukview);
                canvas.drawBitmap(bmp, 0, 0, null);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=com.gallevik.smartmakruk");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        getDialog().dismiss();
                    }
                });
            }
            // Two separate sittuyin entries follow, each with its own icon, view and store
            // address.
            if (true) {
                //sittuyin
                Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale((float) (380.0 / metrics.widthPixels), (float) (380.0 / metrics.widthPixels));

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.sittuyinicon);
                final ImageView imageView = view.findViewById(R.id.sittuyinview);
                canvas.drawBitmap(bmp, 0, 0, null);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=com.gallevik.sittuyin");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        getDialog().dismiss();
                    }
                });
            }
            if (true) {
                // free sittuyin
                Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale((float) (380.0 / metrics.widthPixels), (float) (380.0 / metrics.widthPixels));

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.sittuyinfreeicon);
                final ImageView imageView = view.findViewById(R.id.sittuyinfreeview);
                canvas.drawBitmap(bmp, 0, 0, null);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=com.gallevik.sittuyinfree");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        getDialog().dismiss();
                    }
                });
            }
            // The three chess entries that follow differ only in icon, view id and store address.
            if (true) {
                // chess problems
                Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale((float) (380.0 / metrics.widthPixels), (float) (380.0 / metrics.widthPixels));

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.chessproblemsicon);
                final ImageView imageView = view.findViewById(R.id.chessproblemsview);
                canvas.drawBitmap(bmp, 0, 0, null);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=com.gallevik.chessproblems");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        getDialog().dismiss();
                    }
                });
            }
            if (true) {
                // chess openings
                Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale((float) (380.0 / metrics.widthPixels), (float) (380.0 / metrics.widthPixels));

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.chessopeningsicon);
                final ImageView imageView = view.findViewById(R.id.chessopeningsview);
                canvas.drawBitmap(bmp, 0, 0, null);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The package name in this address differs from the icon and view names,
                        // so the three parts are not derived from one another and each must be
                        // edited by hand.
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=com.gallevik.chessopening");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        getDialog().dismiss();
                    }
                });
            }
            if (true) {
                // chess problem solver
                Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale((float) (380.0 / metrics.widthPixels), (float) (380.0 / metrics.widthPixels));

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.chesssolvericon);
                final ImageView imageView = view.findViewById(R.id.chesssolverview);
                canvas.drawBitmap(bmp, 0, 0, null);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=com.gallevik.chessproblemsolver");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        getDialog().dismiss();
                    }
                });
            }
            // The last two entries are shogi variants and follow the same pattern.
            if (true) {
                // daishogi
                Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale((float) (380.0 / metrics.widthPixels), (float) (380.0 / metrics.widthPixels));

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.daishogiicon);
                final ImageView imageView = view.findViewById(R.id.daishogiview);
                canvas.drawBitmap(bmp, 0, 0, null);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=com.gallevik.daishogi");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        getDialog().dismiss();
                    }
                });
            }
            if (true) {
                // shoshogi
                Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.scale((float) (380.0 / metrics.widthPixels), (float) (380.0 / metrics.widthPixels));

                // Each decode creates a new bitmap for every dialog creation, and the scaled copy
                // drawn from it is what the view keeps.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.shoshogiicon);
                final ImageView imageView = view.findViewById(R.id.shoshogiview);
                canvas.drawBitmap(bmp, 0, 0, null);
                imageView.setImageBitmap(bitmap);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=com.gallevik.shoshogi");
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        getDialog().dismiss();
                    }
                });
            }
            // Called after all nine icons and listeners are set up, so the dialog shows the view
            // fully populated.
            alert.setView(view);
            dialog = alert.create();
            dialog.show();
            // The fragment keeps the returned dialog and manages its lifecycle, which is why
            // getDialog in the listeners reaches this same instance.
            return dialog;
        }
    }
}
