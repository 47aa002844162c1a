/*
 * Loads the stored preferences into the switches and seek bar of a settings screen, then writes
 * each change back through PrefsManager. The main switch starts or stops AppService, using the
 * static RunningPrefs flag to avoid starting it twice. Changes to the messaging, SMS and
 * sensitivity settings restart the service while it is enabled, since AppService reads its strip
 * width and contacts only in onCreate. Buttons open the contact manager, the about page, the
 * instructions and a feedback email.
 */
package in.cytetro.fringe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import in.cytetro.fringe.Helpers.PrefsManager;
import in.cytetro.fringe.Helpers.RunningPrefs;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity{

    Switch enabled, wapp_enabled, sms_enabled;

    SeekBar senstivity;

    Button manage_contacts, send_feedback;

    TextView about, instructions;

    PrefsManager prefsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        prefsManager = new PrefsManager(getApplicationContext());

        enabled = (Switch)findViewById(R.id.enabled_switch);
        wapp_enabled = (Switch)findViewById(R.id.switch_wapp);
        sms_enabled = (Switch)findViewById(R.id.switch_sms);
        senstivity = (SeekBar)findViewById(R.id.seekBar_senstivity);
        manage_contacts = (Button) findViewById(R.id.button_manage_contacts);
        about = (TextView) findViewById(R.id.btn_about);
        instructions = (TextView) findViewById(R.id.button_instructions);
        send_feedback = (Button) findViewById(R.id.btn_feedbck);

        // Initial states are set before any listener is attached, so these calls neither write
        // preferences back nor restart the service.
        enabled.setChecked(prefsManager.isEnabled());
        wapp_enabled.setChecked(prefsManager.isWappEnabled());
        sms_enabled.setChecked(prefsManager.isSmsEnabled());
        senstivity.setProgress(prefsManager.getSensitivity());

        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsManager.setKeyIsEnabled(isChecked);
                // The service starts only when it is switched on and not already running, and
                // stops only when it is switched off while running. Any other combination just
                // stores the setting.
                if(!RunningPrefs.isServiceRuning && isChecked) {
                    Intent i = new Intent(getApplicationContext(), AppService.class);
                    getApplicationContext().startService(i);
                }
                else if(RunningPrefs.isServiceRuning && !isChecked) {
                    Intent i = new Intent(getApplicationContext(), AppService.class);
                    getApplicationContext().stopService(i);
                }
            }
        });

        wapp_enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsManager.setKeyIsWappEnabled(isChecked);
                // While the main switch is off, only the preference is saved, and the service
                // reads it when it next starts.
                if(prefsManager.isEnabled())
                    restartService(getApplicationContext());
            }
        });

        sms_enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsManager.setKeyIsSmsEnabled(isChecked);
                if(prefsManager.isEnabled())
                    restartService(getApplicationContext());
            }
        });

        senstivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for each step while dragging, so moving from 0 to 3 can save and
                // restart up to three times.
                prefsManager.setSensitivity(progress);
                if(prefsManager.isEnabled())
                    restartService(getApplicationContext());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        manage_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ManageContacts.class);
                startActivity(i);
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), About.class);
                startActivity(i);
            }
        });

        instructions.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent i = new Intent(getApplicationContext(), Instructions.class);
               startActivity(i);
           }
       });

        send_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chooser of mail apps for a mailto message to the support address with a
                // fixed subject.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","support@dialer.example", null));
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Fringe Dialer Feedback");
                startActivity(Intent.createChooser(intent, "Choose an Email client :"));
            }
        });

        // On launch, the service is started if it is enabled but the flag says it is not running.
        if(prefsManager.isEnabled() && !RunningPrefs.isServiceRuning){
            Intent i = new Intent(getApplicationContext(), AppService.class);
            getApplicationContext().startService(i);
        }

    }

    /**
     * Stopping before starting makes a new instance run onCreate, which re-reads the sensitivity
     * and contacts. If the flag shows the service is stopped, it is only started.
     */
    private void restartService(Context context){
        Intent i = new Intent(context, AppService.class);
        if(RunningPrefs.isServiceRuning) {
            context.stopService(i);
        }
        context.startService(i);
    }

}
