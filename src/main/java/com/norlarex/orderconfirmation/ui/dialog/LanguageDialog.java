/*
 * Shows the languages that Lokalise offers, each labeled in its own language, and lets the user
 * pick one. onCreateView collects the locales and reads each one's description and sort index by
 * switching the Lokalise locale for a moment. It then sorts the list and passes it to
 * LanguageAdapter, which binds each LocaleData into an ItemViewHolder. A click on any row other
 * than the current locale calls MainActivity's setLocale.
 */
package com.norlarex.orderconfirmation.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lokalise.sdk.Lokalise;
import com.lokalise.sdk.LokaliseResources;
import com.norlarex.orderconfirmation.App;
import com.norlarex.orderconfirmation.R;
import com.norlarex.orderconfirmation.activity.MainActivity;
import com.norlarex.orderconfirmation.databinding.LanguageRecylerItemBinding;
import com.norlarex.orderconfirmation.fragment.BaseDialogFragment;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class LanguageDialog extends BaseDialogFragment {
    protected Context context;
    public LanguageDialog(){
    }
    public LanguageDialog(Context context){
        this.context = context;
    }
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_change_language, container, false);
        // The current default locale is kept so that the temporary switches in the loop can be
        // undone.
        Locale originalLocale = Locale.getDefault();
        List<LocaleData> localeList = new LinkedList<>();
        for (Locale locale : Lokalise.getAvailableLocales()) {
            // When "en" is only given, we assume "en-US".
            if (locale.getLanguage().equals("en") && locale.getCountry().isEmpty()) locale = new Locale("en", "US");
            // Setting the Lokalise locale before building LokaliseResources makes the strings read
            // here come from that locale, so each language's description is written in that
            // language.
            Lokalise.setLocale(locale.getLanguage(), locale.getCountry());
            LokaliseResources localizedResources = new LokaliseResources(requireContext());
            String languageDescription = localizedResources.getString(R.string.language_description);
            // A missing or non-numeric sort index falls back to 1000, which places that language
            // after those with small indexes.
            int sortIndex = 1000;
            try {
                sortIndex = Integer.parseInt(localizedResources.getString(R.string.language_sort_index));
            } catch (NumberFormatException e) {
            }
            localeList.add(new LocaleData(locale, languageDescription, sortIndex));
        }
        // Return locale back to the original.
        Lokalise.setLocale(originalLocale.getLanguage(), originalLocale.getCountry());
        // The list is sorted by ascending sort index, e.g. indexes 2, 1000 and 1 come out as 1, 2,
        // 1000. Collections.sort is stable, so equal indexes keep the order Lokalise returned.
        Collections.sort(localeList, (t1, t2) -> t1.getSortIndex() - t2.getSortIndex());

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        LanguageAdapter adapter = new LanguageAdapter(localeList);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Holds one row: the locale, its description in its own language, and the key used for
     * sorting.
     */
    private static class LocaleData {
        public Locale locale;
        public String description;
        private final int sortIndex;

        public LocaleData(Locale locale, String description, int sortIndex) {
            this.locale = locale;
            this.description = description;
            this.sortIndex = sortIndex;
        }

        public int getSortIndex() {
            return sortIndex;
        }
    }

    private static class LanguageAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private final List<LocaleData> items;

        public LanguageAdapter(List<LocaleData> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LanguageRecylerItemBinding binding = LanguageRecylerItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
            final LocaleData item = items.get(position);
            Timber.d("Locale lang: %s, region: %s, label: %s", item.locale.getLanguage(), item.locale.getCountry(), item.description);
            holder.binding.label.setText(item.description);
            // The current locale gets a check mark and no click listener. Only the other rows
            // switch the locale. Both are set either way, because rows are reused.
            if (App.getPrefs().getLocale().equals(item.locale)) {
                holder.binding.check.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(null);
            } else {
                holder.binding.check.setVisibility(View.GONE);
                // The click passes the row's locale to MainActivity.getInstance(). The check above
                // uses Locale equality, which compares language and country, so a saved "en" with
                // no region does not match the "en-US" row built in onCreateView.
                holder.itemView.setOnClickListener(view -> MainActivity.getInstance().setLocale(item.locale));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Keeps the binding so that onBindViewHolder reaches the label and check views without looking
     * them up again.
     */
    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final LanguageRecylerItemBinding binding;

        public ItemViewHolder(LanguageRecylerItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
