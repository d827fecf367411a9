/*
 * Feeds a recycler list whose first row is a scene name field and whose later rows show the given
 * items as plain text. Row 0 has view type 0 and the dialog_scene_name layout. Every other row has
 * type 1 and a simple list item, so the count is one more than the items. Binding the name row
 * sets its hint and length limit and opens the keyboard. Binding an item row attaches an
 * OpenAddClickListener that gets the row position.
 */
package app.ui.handlers;

import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Utils;
import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

public class SceneNameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {

    }

    public final Casa context;
    /**
     * Shown from row 1 on; an empty array still yields the name row.
     */
    public final CharSequence[] items;
    public ItemClickListener listener;

    public SceneNameAdapter(Casa context, CharSequence[] item) {
        this.context = context;
        this.items = item;
        this.listener = null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            SceneNameHolder sceneNameHolder = (SceneNameHolder) holder;
            String sceneNameHint = Utils.getString(context, R.string.scenes_enterSceneName);
            // A trailing colon is dropped so the label reads as a hint, for example Name: becomes
            // Name.
            if (!sceneNameHint.isEmpty() && sceneNameHint.charAt(sceneNameHint.length() - 1) == ':') {
                sceneNameHint = sceneNameHint.substring(0, sceneNameHint.length() - 1);
            }
            sceneNameHolder.nameField.setHint(sceneNameHint);
            // Setting filters replaces any already on the field, so names are capped at 18
            // characters.
            sceneNameHolder.nameField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(18)});
            // The keyboard opens each time this row is bound, not only the first time.
            Utils.showKeyboard(context, sceneNameHolder.nameField);
            return;
        }

        // position 0 is the name field, so items start one row later
        TextHolder itemHolder = (TextHolder) holder;
        // For example, position 3 shows items[2].
        itemHolder.textView.setText(items[position - 1]);
        itemHolder.textView.setTextColor(ContextCompat.getColor(context, R.color.dialogContentColor));
        // The listener gets the adapter position, so the first item arrives as 1, not 0.
        itemHolder.itemView.setOnClickListener(new OpenAddClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return items.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // viewType comes from getItemViewType, so 0 is always the name row.
        if (viewType == 0) {
            View sceneName = inflater.inflate(R.layout.dialog_scene_name, parent, false);
            holder = new SceneNameHolder(sceneName);
        } else {
            View item = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            holder = new TextHolder(item);
        }

        return holder;
    }

    public static class SceneNameHolder extends RecyclerView.ViewHolder {

        public EditText nameField;

        public SceneNameHolder(View itemView) {
            super(itemView);
            nameField = itemView.findViewById(R.id.scene_name);
            EditText controller = itemView.findViewById(R.id.button_name);
        }
    }

    public static class TextHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public TextHolder(View itemView) {
            super(itemView);
            // text1 is the text view inside the platform's simple_list_item_1 layout.
            this.textView = itemView.findViewById(android.R.id.text1);
        }
    }
}
