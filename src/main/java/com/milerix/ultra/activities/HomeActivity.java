/*
 * Home screen with the content sections. openSection loads one kind's categories from Realm, drops
 * those Lock.filter withholds and shows the rest in a dialog. CategoryPick then lists that
 * category's channels, movies or series, and ItemPick opens either a channel menu or a description
 * dialog. ChannelPick plays the channel through Gox or opens CatchUpActivity with its listings.
 * Every dialog is styled by Cd.skin after show().
 */
package com.milerix.ultra.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calderex.lock.Lock;
import com.calderex.rem.CatchBtn;
import com.calderex.rem.Cd;
import com.calderex.rem.Gox;
import com.marvel4k.app.R;
import com.milerix.ultra.apps.BaseActivity;
import com.milerix.ultra.dlgfragment.DescriptionDlgFragment;
import com.milerix.ultra.models.CategoryModel;
import com.milerix.ultra.models.EPGChannel;
import com.milerix.ultra.models.MovieModel;
import com.milerix.ultra.models.SeriesModel;
import com.renvavo.niceibo.activity.aaaaaaaaaaSportList;

import java.util.ArrayList;
import java.util.List;

/** Home: the Live, Movies and Series sections, the Sports entry and Settings. */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Here, so that the cached control flags that Life applies on resume can hide it.
        CatchBtn.attach(this);
    }

    public void openSports(View v) {
        startActivity(new Intent(this, aaaaaaaaaaSportList.class));
    }

    public void openSettings(View v) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    // Live TV, Movies or Series: the kind's categories, adult ones left out while the parental lock is on.
    public void openSection(View v) {
        // Any view other than the live and movie layouts counts as series, so a new section needs
        // its own branch here.
        String kind = v.getId() == R.id.ly_live ? "live" : v.getId() == R.id.ly_movie ? "movies" : "series";
        List<CategoryModel> all = new ArrayList<>();
        // All categories are loaded and then filtered by kind in memory.
        for (CategoryModel c : realm.where(CategoryModel.class).findAll()) if (kind.equals(c.getKind())) all.add(c);
        // The result is List<?> and its items are cast back to CategoryModel, so the filter has to
        // return the same element type.
        List<?> shown = Lock.filter(all, this);
        String[] names = new String[shown.size()];
        for (int i = 0; i < names.length; i++) names[i] = ((CategoryModel) shown.get(i)).getName();
        // The clicked view's text becomes the dialog title, so the section views must be
        // TextViews.
        Cd.skin(new AlertDialog.Builder(this).setTitle(((TextView) v).getText())
                .setItems(names, new CategoryPick(kind, names)).show());
    }

    // A picked category: its channels, movies or series.
    class CategoryPick implements DialogInterface.OnClickListener {
        final String kind;
        final String[] names;

        CategoryPick(String kind, String[] names) {
            this.kind = kind;
            this.names = names;
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            // Matches by name, not by id: two categories with the same name share one list of
            // items.
            String category = names[which];
            List<Object> items = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // items and titles are filled in step, so index which in ItemPick finds the entry
            // shown at that row.
            if (kind.equals("live")) {
                for (EPGChannel c : realm.where(EPGChannel.class).findAll())
                    if (category.equals(c.getCategory())) { items.add(c); titles.add(c.getName()); }
            } else if (kind.equals("movies")) {
                for (MovieModel m : realm.where(MovieModel.class).findAll())
                    if (category.equals(m.getCategory())) { items.add(describe(m.getName(), m.getDescription(), m.getPoster())); titles.add(m.getName()); }
            } else {
                for (SeriesModel s : realm.where(SeriesModel.class).findAll())
                    if (category.equals(s.getCategory())) { items.add(describe(s.getName(), s.getDescription(), s.getPoster())); titles.add(s.getName()); }
            }
            // An empty category shows a toast instead of an empty dialog.
            if (items.isEmpty()) {
                Toast.makeText(HomeActivity.this, "Nothing in " + category + " yet.", Toast.LENGTH_LONG).show();
                return;
            }
            Cd.skin(new AlertDialog.Builder(HomeActivity.this).setTitle(category)
                    .setItems(titles.toArray(new String[0]), new ItemPick(items)).show());
        }
    }

    /**
     * Packs the three values under fixed keys: "title", "description" and "poster".
     */
    static Bundle describe(String title, String description, String poster) {
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("description", description);
        b.putString("poster", poster);
        return b;
    }

    // A picked channel offers Watch and its programme guide; a movie or series opens its description.
    class ItemPick implements DialogInterface.OnClickListener {
        final List<Object> items;

        ItemPick(List<Object> items) { this.items = items; }

        @Override
        public void onClick(DialogInterface d, int which) {
            Object o = items.get(which);
            // Channels stay model objects; anything else came from describe, so the Bundle cast
            // below holds.
            if (o instanceof EPGChannel) {
                EPGChannel c = (EPGChannel) o;
                Cd.skin(new AlertDialog.Builder(HomeActivity.this).setTitle(c.getName())
                        .setItems(new String[] {"Watch", "Programme guide"}, new ChannelPick(c)).show());
                return;
            }
            DescriptionDlgFragment f = new DescriptionDlgFragment();
            f.setArguments((Bundle) o);
            // Set before show, so the listener exists by the time the dialog's buttons can be
            // pressed.
            f.listener = new Close(f);
            f.show(getSupportFragmentManager(), "description");
        }
    }

    class ChannelPick implements DialogInterface.OnClickListener {
        final EPGChannel channel;

        ChannelPick(EPGChannel channel) { this.channel = channel; }

        @Override
        public void onClick(DialogInterface d, int which) {
            // Index 0 is "Watch", which encodes the name for use as a path segment; index 1 opens
            // the guide with the channel's name and its raw listings text.
            if (which == 0) new Gox(HomeActivity.this, "live", Uri.encode(channel.getName())).run();
            else startActivity(new Intent(HomeActivity.this, CatchUpActivity.class)
                    .putExtra("channel", channel.getName()).putExtra("epg", channel.getEpg()));
        }
    }

    // Yes on the description's exit question closes it.
    static final class Close implements DescriptionDlgFragment.ButtonClickListener {
        /**
         * Needed so the callback can dismiss the dialog that it was attached to.
         */
        final DescriptionDlgFragment f;

        Close(DescriptionDlgFragment f) { this.f = f; }

        @Override
        public void onCancelClick() { f.dismiss(); }
    }
}
