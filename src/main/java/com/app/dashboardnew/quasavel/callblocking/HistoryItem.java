/*
 * Holds one line of block-history text, such as a record's date.
 */
package com.app.dashboardnew.quasavel.callblocking;

public class HistoryItem
{
    private String text;

    public HistoryItem(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }
}
