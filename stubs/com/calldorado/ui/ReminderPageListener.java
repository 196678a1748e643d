// Stand-in for the Calldorado SDK's ReminderPageListener (the reminder page only holds one).
package com.calldorado.ui;

public interface ReminderPageListener {
}
