/*
 * Lets the user pick a notification sound from a list and save it. The current choice is found by
 * name in AppConstants.NOTIFY_SOUNDS, the row labels come from the voice_type string array, and a
 * row's position is used directly as the index into NOTIFY_SOUNDS, both for previews and on save.
 * A single-stream SoundPool preloads the raw sound for each index from 1 upward and plays it when
 * its row is tapped, at a volume that follows the music stream level. Confirm stores the chosen
 * name, persists the app context and returns the index; cancel only closes, and the pool is
 * released on destroy.
 */
package edu.evbetra.student.activity;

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

import edu.evbetra.library.AppConstants;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;

import java.util.HashMap;
import java.util.Map;

public class StudentVoiceChoiceActivity extends BaseActivity implements View.OnClickListener {

    private ListView voiceListView;
    Map<Integer, Integer> soundIds;
    SoundPool soundPool;
    /**
     * Ratio of the current music stream volume to its maximum, from 0 to 1, used for both channels
     * of every preview.
     */
    float volume;

    /**
     * Index shared by the list rows and AppConstants.NOTIFY_SOUNDS; it stays 0 when the saved
     * sound name is not found.
     */
    int selectedIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_voice_choice;
    }

    @Override
    protected void initSelection() {
        String notify_sound = AppContext.getInstance().notify_setting.getNotify_sound();
        // Linear search for the stored sound name; the first match wins.
        for (int i = 0; i < AppConstants.NOTIFY_SOUNDS.length; i++) {
            if (AppConstants.NOTIFY_SOUNDS[i].equals(notify_sound)) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setVisibility(View.INVISIBLE);
        TextView cancelView = (TextView) findViewById(R.id.student_title_back);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.student_title_content);
        titleView.setText(R.string.setting_voice_type);
        TextView saveView = (TextView) findViewById(R.id.student_title_confirm);
        saveView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(this);
        saveView.setText(R.string.confirm);
    }

    @Override
    protected void initList() {
        voiceListView = (ListView) findViewById(R.id.voice_list);
        voiceListView.setAdapter(new VoiceAdapter(getApplicationContext(), getResources().getStringArray(R.array.voice_type)));
        voiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Redraws the visible rows so getView moves the check mark to the new selection.
                voiceListView.invalidateViews();
                Integer soundId = soundIds.get(position);
                // Index 0 has no loaded sound, so tapping it only changes the selection.
                if (null != soundId) {
                    soundPool.play(soundId, volume, volume, 0, 0, 1.0f);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        soundIds = new HashMap<Integer, Integer>();
        // The pool plays at most one stream at a time, on the music stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        float audioCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, level 6 of a maximum of 15 gives 0.4.
        volume = audioCurrentVolume / audioMaxVolume;

        // The loop starts at 1, so index 0 has no sound. Each name is looked up as a raw resource
        // of this package.
        for (int i = 1; i < AppConstants.NOTIFY_SOUNDS.length; i++) {
            soundIds.put(i, soundPool.load(getApplicationContext(), getResources().getIdentifier(AppConstants.NOTIFY_SOUNDS[i], "raw", getPackageName()), 1));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.student_title_confirm:
                // Saves the name at the chosen index, persists the whole app context, then returns
                // the index under "voice_name" with result code 1.
                AppContext.getInstance().notify_setting.setNotify_sound(AppConstants.NOTIFY_SOUNDS[selectedIndex]);
                AppContext.save(AppContext.getInstance());
                setResult(1, new Intent().putExtra("voice_name", selectedIndex));
                finish();
                break;
            case R.id.student_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the loaded sounds before the activity is torn down.
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    /**
     * Adapter over the voice labels; it reads the outer selectedIndex to decide which row shows
     * the check mark.
     */
    class VoiceAdapter extends BaseAdapter {
        private Context context;
        private String[] voices;

        public VoiceAdapter(Context context, String[] voices) {
            super();
            this.context = context;
            this.voices = voices;
        }

        public void refresh() {
            this.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return voices == null ? 0 : voices.length;
        }

        @Override
        public Object getItem(int position) {
            // A null array or an out-of-range position gives an empty string instead of throwing.
            if (voices == null || !(position < voices.length && position >= 0)) {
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
            ViewHolder viewHolder = null;

            if (convertView == null) {
                // 获得ViewHolder对象
                convertView = LayoutInflater.from(context).inflate(R.layout.parents_item_voice_list, null);
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.voice_name);
                viewHolder.flagImage = (ImageView) convertView.findViewById(R.id.voice_select_flag);
                // 为view设置标签
                convertView.setTag(viewHolder);
            } else {
                // 取出ViewHolder对象
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // An empty label leaves the recycled row's previous text and flag untouched.
            if (voices != null && !TextUtils.isEmpty(voices[position])) {
                viewHolder.nameText.setText(voices[position]);
                if (selectedIndex == position) {
                    viewHolder.flagImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.flagImage.setVisibility(View.INVISIBLE);
                }
            }


            return convertView;
        }

        /**
         * View复用
         *
         */
        private class ViewHolder {
            public TextView nameText;
            public ImageView flagImage;
        }
    }


}
