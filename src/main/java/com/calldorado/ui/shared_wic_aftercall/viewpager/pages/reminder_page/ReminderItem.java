/*
 * Mutable value holder for one reminder: a title, a timestamp, a color int and a priority, plus a
 * done flag that starts false and can only be switched on through markDone.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

public final class ReminderItem {
    private String title;
    private long date;
    private int color;
    private int priority;
    private boolean done;

    /**
     * The long is stored unchanged as the date; priority has no setter, so it stays fixed for the
     * item's lifetime.
     */
    public ReminderItem(String title, long dateInMillis, int color, int priority) {

        this.title = title;
        this.date = dateInMillis;
        this.color = color;
        this.priority = priority;
        this.done = false;
    }

    public final int getPriority() {
        return priority;
    }

    public final String getTitle() {
        return title;
    }

    public final void setDate(long date) {
        this.date = date;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final long getDate() {
        return date;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void markDone() {
        done = true;
    }

    public final boolean isDone() {
        return done;
    }

    public final int getColor() {
        return color;
    }

    /**
     * The summary text leaves out priority and the done flag.
     */
    @Override
    public final String toString() {
        return "Title: " + title + ", Color: " + color + ", Date: " + date;
    }
}
