/*
 * Lets the user pick a notification sound from a list, plays each sound when tapped and saves the
 * choice on confirm. List rows come from the voice_type string array and are matched to
 * Constants.themes by position; index 0 has no sound loaded and is never played. initViews sets
 * selectedIndex from the stored sound name, a row tap changes it and redraws the check marks, and
 * confirm writes themes[selectedIndex] into the login response and returns the index as the
 * result. The SoundPool created in initData is released in onDestroy.
 */
package edu.evbetra.student.module.me.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import edu.evbetra.library.Constants;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class StudentVoiceChoiceActivity extends BaseActivity implements View.OnClickListener {

    private ListView voiceList;
    /**
     * Stays 0 when the stored sound name matches no theme, so the first row is then checked.
     */
    private int selectedIndex;

    /**
     * Maps theme index to the id returned by SoundPool.load; keys start at 1.
     */
    private Map<Integer, Integer> soundIds;
    private SoundPool soundPool;
    private float volume;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_voice_choice;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        soundIds = new HashMap<>();
        // Only one stream plays at a time, so tapping a new row while a sound plays stops the
        // earlier one.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float audioCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The preview volume is the music stream's current level over its maximum; e.g. 7 of 15
        // gives about 0.47 for both channels.
        volume = audioCurrentVolume / audioMaxVolume;
        // Starts at 1 because index 0 has no sound; each theme name is looked up as a raw resource
        // of this package.
        for (int i = 1; i < Constants.themes.length; i++) {
            int id = getResources().getIdentifier(Constants.themes[i], "raw", getPackageName());
            int soundId = soundPool.load(getApplicationContext(), id, 1);
            soundIds.put(i, soundId);
        }
    }

    @Override
    protected void initListeners() {
        // The image back button is swapped for a text Cancel button that finishes without saving.
        findViewById(R.id.student_title_back_img).setVisibility(View.INVISIBLE);
        TextView cancelButton = (TextView) findViewById(R.id.student_title_back);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.cancel);
        cancelButton.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.student_title_content);
        title.setText(R.string.setting_voice_type);
        TextView confirmText = (TextView) findViewById(R.id.student_title_confirm);
        confirmText.setVisibility(View.VISIBLE);
        confirmText.setOnClickListener(this);
        confirmText.setText(R.string.confirm);
    }

    @Override
    protected void loadData() {
        voiceList = (ListView) findViewById(R.id.voice_list);
        voiceList.setAdapter(new VoiceAdapter(getApplicationContext(), getResources().getStringArray(R.array.voice_type)));
        voiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VoiceAdapter adapter = (VoiceAdapter) parent.getAdapter();
                // The redraw runs on a later layout pass, after selectedIndex is set below, so the
                // check mark moves to the tapped row.
                adapter.refresh();
                selectedIndex = position;
                if (selectedIndex != 0) {
                    // Plays once at the stream-relative volume: priority 1, no loop, normal rate.
                    soundPool.play(soundIds.get(position), volume, volume, 1, 0, 1);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        String voiceName = AppState.getLoginResponse().notify_setting.getNotify_sound();
        for (int i = 0; i < Constants.themes.length; i++) {
            if (Constants.themes[i].equals(voiceName)) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.student_title_back:
                finish();
                break;
            case R.id.student_title_confirm:
                // Writes the chosen theme name into the login response and passes that same object
                // back to AppState.
                AppState.getLoginResponse().notify_setting.setNotify_sound(Constants.themes[selectedIndex]);
                AppState.setLoginResponse(AppState.getLoginResponse());
                // The "voice_name" extra carries the list index, not the theme name.
                Intent data = new Intent().putExtra("voice_name", selectedIndex);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the loaded sounds; the field is cleared so it is not released twice.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    private class VoiceAdapter extends BaseAdapter {
        private String[] voices;
        private Context context;

        public VoiceAdapter(Context context, String[] voices) {
            this.context = context;
            this.voices = voices;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return voices == null ? 0 : voices.length;
        }

        @Override
        public Object getItem(int position) {
            if (voices == null || position >= voices.length || position < 0) {
                return "";
            }
            return voices[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoiceViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.parents_item_voice_list, null);
                viewHolder = new VoiceViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.voice_name);
                viewHolder.selectFlag = (ImageView) convertView.findViewById(R.id.voice_select_flag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VoiceViewHolder) convertView.getTag();
            }
            if (voices != null && !TextUtils.isEmpty(voices[position])) {
                viewHolder.name.setText(voices[position]);
                // Only the row at selectedIndex shows the check mark; every other row hides it,
                // since views are reused.
                if (selectedIndex == position) {
                    viewHolder.selectFlag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectFlag.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        private class VoiceViewHolder {
            public TextView name;
            public ImageView selectFlag;
        }
    }
}
