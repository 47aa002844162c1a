/*
 * Shows a three-slide introduction using the AppIntro library: adding up to five contacts, turning
 * the service on with the switch, and swiping from the right edge. The skip button is hidden, so
 * the user pages through to Done.
 */
package in.cytetro.fringe;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class Instructions extends AppIntro {
    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        addSlide(AppIntroFragment.newInstance("Add Contacts", Html.fromHtml("<b>Add upto 5 contacts you need to Call/Text often</b>"), R.drawable.instruct_img_1, Color.parseColor("#FF6B4F")));
        addSlide(AppIntroFragment.newInstance("Enable Fringe", Html.fromHtml("<b>Tap the switch to enable Fringe</b><br><i>(Set sensitivity if it doesn't work perfectly)"), R.drawable.instruct_img_3, Color.parseColor("#6585EC")));
        addSlide(AppIntroFragment.newInstance("Swipe from Right", Html.fromHtml("<b>Swipe from the right edge of the screen from anywhere to access Fringe Dialer</b>"), R.drawable.intruct_img_2, Color.parseColor("#8A56D2")));
        showSkipButton(false);
    }

    @Override
    public void onSkipPressed() {

    }

    @Override
    public void onNextPressed() {

    }

    @Override
    public void onDonePressed() {
        // Done closes the activity and returns to MainActivity, which launches it.
        finish();
    }

    @Override
    public void onSlideChanged() {

    }
}
