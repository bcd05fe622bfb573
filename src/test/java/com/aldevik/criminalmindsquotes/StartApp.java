package com.aldevik.criminalmindsquotes;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric is the Android host here: this starts MainActivity as the launcher does and prints
 * what its first screen shows. Run by README's start command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(activity.getTitle());
        for (int id : new int[] {R.id.txt_quote_of_day, R.id.txt_quote_page, R.id.txt_author_page, R.id.txt_id}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
    }
}
