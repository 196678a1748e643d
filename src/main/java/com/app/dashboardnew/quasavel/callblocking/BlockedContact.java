/*
 * Immutable pair of a phone number and display name forming one block-list row; the constructor
 * takes the number first.
 */
package com.app.dashboardnew.quasavel.callblocking;

public class BlockedContact
{
    private String name;
    private String number;

    public BlockedContact(String number, String name)
    {
        this.name = name;
        this.number = number;
    }

    public String getName()
    {
        return this.name;
    }

    public String getNumber()
    {
        return this.number;
    }
}
