/*
 * Connects an IqamahEditActivity to its inflated layout. The constructor finds each required view
 * by id under the given root, stores typed references in the activity's fields, and attaches
 * debounced click listeners that forward the clicked view to the activity's submit or clear
 * method. Views that carry a listener are also kept in this object's own fields, so unbind can
 * detach them later. unbind clears both the activity's fields and the listeners, and a second call
 * finds target null and does nothing.
 */
package com.alledor.masjidi.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alledor.masjidi.R;

public class IqamahEditActivity_ViewBinding implements Unbinder {
    /**
     * Held so unbind can reach the activity's fields; unbind sets it to null, and that null also
     * marks the binding as already undone.
     */
    private IqamahEditActivity target;

    /**
     * Each View field below keeps a view that was given a click listener, so unbind can remove
     * that listener. The names follow the layout ids, not the activity fields they fill.
     */
    private View fajrIqamaView;
    private View dhuhrIqamaView;
    private View asrIqamaView;
    private View ishaIqamaView;
    private View friday1IqamaView;
    private View friday2IqamaView;
    private View friday1AzanView;
    private View friday2AzanView;
    private View fajrClearView;
    private View dhuhrClearView;
    private View asrClearView;
    private View ishaClearView;
    private View friday1ClearView;
    private View friday2ClearView;
    private View timeDateView;
    private View friday1AzanClearView;
    private View friday2AzanClearView;

    /**
     * A missing id makes findRequiredView throw, and a view of the wrong class makes castView
     * throw, so binding fails at once rather than leaving a null field. The description string
     * names the field and method for that error message.
     */
    public IqamahEditActivity_ViewBinding(IqamahEditActivity target, View source) {
        this.target = target;
        // The local view is reused for every id: it is looked up, cast and stored in the activity,
        // saved here, then given a listener, always in that order.
        View view = Utils.findRequiredView(source, R.id.fajr_iqama, "field 'fajr_edit' and method 'submit'");
        target.fajr_edit = Utils.castView(view, R.id.fajr_iqama, "field 'fajr_edit'", TextView.class);
        this.fajrIqamaView = view;
        // The anonymous listener captures target, so the view keeps the activity reachable until
        // unbind removes it. DebouncingOnClickListener filters rapid repeat clicks before doClick
        // runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                // The clicked view is passed on, so submit receives which of the nine views bound
                // to it was tapped.
                target.submit(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.dhuhr_iqama, "field 'dhuhr_edit' and method 'submit'");
        target.dhuhr_edit = Utils.castView(view, R.id.dhuhr_iqama, "field 'dhuhr_edit'", TextView.class);
        this.dhuhrIqamaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.submit(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.asr_iqama, "field 'asr_edit' and method 'submit'");
        target.asr_edit = Utils.castView(view, R.id.asr_iqama, "field 'asr_edit'", TextView.class);
        this.asrIqamaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.submit(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.isha_iqama, "field 'isha_edit' and method 'submit'");
        target.isha_edit = Utils.castView(view, R.id.isha_iqama, "field 'isha_edit'", TextView.class);
        this.ishaIqamaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.submit(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.friday1_iqama, "field 'friday1_edit' and method 'submit'");
        target.friday1_edit = Utils.castView(view, R.id.friday1_iqama, "field 'friday1_edit'", TextView.class);
        this.friday1IqamaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.submit(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.friday2_iqama, "field 'friday2_edit' and method 'submit'");
        target.friday2_edit = Utils.castView(view, R.id.friday2_iqama, "field 'friday2_edit'", TextView.class);
        this.friday2IqamaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.submit(v);
            }
        });
        // The azan views call submit just as the iqama views above do.
        view = Utils.findRequiredView(source, R.id.friday1_azan, "field 'friday1_azan_edit' and method 'submit'");
        target.friday1_azan_edit = Utils.castView(view, R.id.friday1_azan, "field 'friday1_azan_edit'", TextView.class);
        this.friday1AzanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.submit(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.friday2_azan, "field 'friday2_azan_edit' and method 'submit'");
        target.friday2_azan_edit = Utils.castView(view, R.id.friday2_azan, "field 'friday2_azan_edit'", TextView.class);
        this.friday2AzanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.submit(v);
            }
        });
        // Clear buttons are cast to ImageButton rather than TextView, and they call clear instead
        // of submit.
        view = Utils.findRequiredView(source, R.id.fajr_clear, "field 'fajr_clear' and method 'clear'");
        target.fajr_clear = Utils.castView(view, R.id.fajr_clear, "field 'fajr_clear'", ImageButton.class);
        this.fajrClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clear(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.dhuhr_clear, "field 'dhuhr_clear' and method 'clear'");
        target.dhuhr_clear = Utils.castView(view, R.id.dhuhr_clear, "field 'dhuhr_clear'", ImageButton.class);
        this.dhuhrClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clear(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.asr_clear, "field 'asr_clear' and method 'clear'");
        target.asr_clear = Utils.castView(view, R.id.asr_clear, "field 'asr_clear'", ImageButton.class);
        this.asrClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clear(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.isha_clear, "field 'isha_clear' and method 'clear'");
        target.isha_clear = Utils.castView(view, R.id.isha_clear, "field 'isha_clear'", ImageButton.class);
        this.ishaClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clear(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.friday1_clear, "field 'friday1_clear' and method 'clear'");
        target.friday1_clear = Utils.castView(view, R.id.friday1_clear, "field 'friday1_clear'", ImageButton.class);
        this.friday1ClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clear(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.friday2_clear, "field 'friday2_clear' and method 'clear'");
        target.friday2_clear = Utils.castView(view, R.id.friday2_clear, "field 'friday2_clear'", ImageButton.class);
        this.friday2ClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clear(v);
            }
        });
        // The toolbar gets no click handler, so no View field here holds it and unbind only nulls
        // the activity's reference.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // The time_for_date id fills the activity field time_date and, like the time fields, calls
        // submit.
        view = Utils.findRequiredView(source, R.id.time_for_date, "field 'time_date' and method 'submit'");
        target.time_date = Utils.castView(view, R.id.time_for_date, "field 'time_date'", TextView.class);
        this.timeDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.submit(v);
            }
        });
        // These two clear buttons have no activity field. The view is kept here only so its
        // listener can be removed, and the description names only the method.
        view = Utils.findRequiredView(source, R.id.friday1_azan_clear, "method 'clear'");
        this.friday1AzanClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clear(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.friday2_azan_clear, "method 'clear'");
        this.friday2AzanClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.clear(v);
            }
        });
    }

    /**
     * Copies target into a local before clearing the field, so the null check guards the whole
     * body and a repeated call returns without touching any view.
     */
    public void unbind() {
        IqamahEditActivity target = this.target;
        if (target != null) {
            this.target = null;
            // Activity fields are cleared first, so the activity stops pointing at views of a
            // layout that is going away. friday1_azan_clear and friday2_azan_clear have no such
            // field to clear.
            target.fajr_edit = null;
            target.dhuhr_edit = null;
            target.asr_edit = null;
            target.isha_edit = null;
            target.friday1_edit = null;
            target.friday2_edit = null;
            target.friday1_azan_edit = null;
            target.friday2_azan_edit = null;
            target.fajr_clear = null;
            target.dhuhr_clear = null;
            target.asr_clear = null;
            target.isha_clear = null;
            target.friday1_clear = null;
            target.friday2_clear = null;
            target.mToolbar = null;
            target.time_date = null;
            // Removing each listener drops the anonymous object that captured the activity, so the
            // view no longer keeps it reachable. Each saved view is then nulled here as well.
            this.fajrIqamaView.setOnClickListener(null);
            this.fajrIqamaView = null;
            this.dhuhrIqamaView.setOnClickListener(null);
            this.dhuhrIqamaView = null;
            this.asrIqamaView.setOnClickListener(null);
            this.asrIqamaView = null;
            this.ishaIqamaView.setOnClickListener(null);
            this.ishaIqamaView = null;
            this.friday1IqamaView.setOnClickListener(null);
            this.friday1IqamaView = null;
            this.friday2IqamaView.setOnClickListener(null);
            this.friday2IqamaView = null;
            this.friday1AzanView.setOnClickListener(null);
            this.friday1AzanView = null;
            this.friday2AzanView.setOnClickListener(null);
            this.friday2AzanView = null;
            this.fajrClearView.setOnClickListener(null);
            this.fajrClearView = null;
            this.dhuhrClearView.setOnClickListener(null);
            this.dhuhrClearView = null;
            this.asrClearView.setOnClickListener(null);
            this.asrClearView = null;
            this.ishaClearView.setOnClickListener(null);
            this.ishaClearView = null;
            this.friday1ClearView.setOnClickListener(null);
            this.friday1ClearView = null;
            this.friday2ClearView.setOnClickListener(null);
            this.friday2ClearView = null;
            this.timeDateView.setOnClickListener(null);
            this.timeDateView = null;
            // These last two views had no activity field, so only their listeners are detached.
            this.friday1AzanClearView.setOnClickListener(null);
            this.friday1AzanClearView = null;
            this.friday2AzanClearView.setOnClickListener(null);
            this.friday2AzanClearView = null;
        }
    }
}
