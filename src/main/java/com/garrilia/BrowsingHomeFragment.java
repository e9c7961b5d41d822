/*
 * Runs the browser's home page: a text box that fetches search suggestions as the user types, a
 * list of visited pages read from HistorySQLite, and shortcut tiles that each open a fixed site in
 * a new browser window. Typed text, a picked suggestion or the Go button all pass the box to
 * WebConnect, which decides between loading a URL and running a search. The isClickOnSuggetion
 * flag is shared by the text watcher, the suggestion click handler and the reply handler, and
 * stops a picked suggestion's own text from showing a new list. History is reloaded in onResume
 * and whenever the page becomes visible. init looks up views through the view field, so it can
 * only run after onCreateView has inflated the layout.
 */
package com.garrilia;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevex.sunwayapps.R;
import com.garrilia.history_feature.HistorySQLite;
import com.garrilia.history_feature.VisitedPage;
import com.garrilia.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class BrowsingHomeFragment extends LMvdFragment implements View.OnClickListener, TextView.OnEditorActionListener, SuggetionItemClickLister {
    private View view;
    /**
     * Set once in onAttach and read only by isNetworkAvailable.
     */
    private Activity activity;
    private EditText webBox;
    /**
     * Backs VisitedPagesAdapter. Reloads replace this list rather than refill it, which works
     * because the adapter reads the field on every call.
     */
    private List<VisitedPage> visitedPages;
    private RecyclerView visitedPagesView;
    VisitedPagesAdapter visitedPagesAdapter;
    private HistorySQLite historySQLite;
    private RecyclerView recycler_suggestion;
    SuggestionsAdapter suggestionsAdapter;
    /**
     * True after a suggestion is picked, so that text set by the code does not start another
     * suggestion fetch. Tapping the box sets it back to false.
     */
    public boolean isClickOnSuggetion = false;
    TextView tv_clearhistory;
    LinearLayout lin_no_history;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_browser_home, container, false);
        // init must run after the view field is assigned, because every view lookup in it goes
        // through that field.
        init();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    private void init() {
        {
            webBox = view.findViewById(R.id.web);
            webBox.setOnEditorActionListener(this);
            visitedPagesView = view.findViewById(R.id.visitedPages);
            historySQLite = new HistorySQLite(getActivity());
            // History is read once here; onResume and setUserVisibleHint read it again later.
            visitedPages = historySQLite.getAllVisitedPages();
            visitedPagesAdapter = new VisitedPagesAdapter();
            visitedPagesView.setAdapter(visitedPagesAdapter);
            visitedPagesView.setLayoutManager(new LinearLayoutManager(getActivity()));
            visitedPagesView.setHasFixedSize(true);

            // The fragment is registered as the click listener, so a tapped row reaches
            // onSuggetionItemClick.
            suggestionsAdapter = new SuggestionsAdapter(getActivity());
            recycler_suggestion = view.findViewById(R.id.recycler_suggestion);
            recycler_suggestion.setLayoutManager(new LinearLayoutManager(getLMvdActivity()));
            suggestionsAdapter.setClickListener(this);
            recycler_suggestion.setAdapter(suggestionsAdapter);


            tv_clearhistory = view.findViewById(R.id.tv_clearhistory);
            lin_no_history = view.findViewById(R.id.lin_no_history);

            ImageButton go = view.findViewById(R.id.go);

            go.setOnClickListener(this);
            webBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every change to non-empty text sends its own request, so typing "cat" sends
                    // three requests: "c", "ca" and "cat".
                    if (webBox.getText().length() > 0) {
                        if (!isClickOnSuggetion) {
                            GetSuggestionList(webBox.getText().toString());
                        } else {
                            tempSuggestions = new ArrayList<>();
                            recycler_suggestion.setVisibility(View.GONE);
                        }
                    } else {
                        // Empty text, for example after the box is cleared in setUserVisibleHint,
                        // hides the list.
                        tempSuggestions = new ArrayList<>();
                        recycler_suggestion.setVisibility(View.GONE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            webBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the box turns suggestions back on after a pick.
                    isClickOnSuggetion = false;
                }
            });
            view.findViewById(R.id.lin_fb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each shortcut tile opens its fixed address in a new window through the
                    // activity's browser manager.
                    getLMvdActivity().getBrowserManager().newWindow("https://m.facebook.com");
                }
            });

            view.findViewById(R.id.lin_insta).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getLMvdActivity().getBrowserManager().newWindow("https://www.instagram.com");
                }
            });
            view.findViewById(R.id.lin_dailymotion).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getLMvdActivity().getBrowserManager().newWindow("https://www.dailymotion.com");
                }
            });
            view.findViewById(R.id.lin_metacafe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getLMvdActivity().getBrowserManager().newWindow("https://www.metacafe.com");
                }
            });
            view.findViewById(R.id.lin_live_leak).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getLMvdActivity().getBrowserManager().newWindow("https://liveleak.com");
                }
            });
            view.findViewById(R.id.lin_tubidy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getLMvdActivity().getBrowserManager().newWindow("https://tubidy.mobi/");
                }
            });
            view.findViewById(R.id.lin_vine).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getLMvdActivity().getBrowserManager().newWindow("https://vine.co/");
                }
            });
            view.findViewById(R.id.lin_twitter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getLMvdActivity().getBrowserManager().newWindow("https://twitter.com/");
                }
            });
            tv_clearhistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The database and the in-memory list are both cleared, so the size check
                    // below finds 0 and shows the empty-history view.
                    historySQLite.clearHistory();
                    visitedPages.clear();
                    visitedPagesAdapter.notifyDataSetChanged();
                    if (visitedPages.size() == 0) {
                        lin_no_history.setVisibility(View.VISIBLE);
                        visitedPagesView.setVisibility(View.GONE);
                    } else {
                        lin_no_history.setVisibility(View.GONE);
                        visitedPagesView.setVisibility(View.VISIBLE);

                    }
                }
            });
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // webBox is null until onCreateView has run. The box is cleared both when the page is
        // shown and when it is hidden, and that clearing also hides the suggestion list through
        // the text watcher.
        if (webBox != null) {
            webBox.setText("");
            if (getActivity().getCurrentFocus() != null) {
                Utils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken());
            }
        }
        // Before the view is created there is no list to fill; onResume reads the history then.
        if (isVisibleToUser && visitedPagesAdapter != null) {

            // The history is reloaded only when the page is becoming visible and the adapter
            // exists.
            historySQLite = new HistorySQLite(getActivity());
            visitedPages = historySQLite.getAllVisitedPages();
            visitedPagesAdapter.notifyDataSetChanged();
            if (visitedPages.size() > 0) {
                lin_no_history.setVisibility(View.GONE);
                visitedPagesView.setVisibility(View.VISIBLE);
            } else {
                lin_no_history.setVisibility(View.VISIBLE);
                visitedPagesView.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded from the database on each resume, and the empty-history view is
        // swapped in when it returns no rows.
        historySQLite = new HistorySQLite(getActivity());
        visitedPages = historySQLite.getAllVisitedPages();
        visitedPagesAdapter.notifyDataSetChanged();
        if (visitedPages.size() > 0) {
            lin_no_history.setVisibility(View.GONE);
            visitedPagesView.setVisibility(View.VISIBLE);
        } else {
            lin_no_history.setVisibility(View.VISIBLE);
            visitedPagesView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go:
                // The box is connected only while some view holds focus; the keyboard is hidden
                // first.
                if (getActivity().getCurrentFocus() != null) {

                    Utils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken());
                    new WebConnect(webBox, getLMvdActivity()).connect();
                }
                break;
            case R.id.button_retry:
                // Retry runs the whole setup again, which looks up the views and attaches the
                // listeners again.
                init();
                break;
        }
    }

    /**
     * Returns true only when a connectivity manager exists, reports an active network, and that
     * network is connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the first context received is kept.
        if (activity == null)
            activity = (Activity) context;
    }

    /**
     * Reads the outer visitedPages field on every call, so replacing that list and calling
     * notifyDataSetChanged is enough to show new data.
     */
    private class VisitedPagesAdapter extends RecyclerView.Adapter<VisitedPagesAdapter.VisitedPageItem> {

        @NonNull
        @Override
        public VisitedPageItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            return new VisitedPageItem(layoutInflater.inflate(R.layout.history_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VisitedPageItem holder, int position) {
            holder.bind(visitedPages.get(position));
        }

        @Override
        public int getItemCount() {
            return visitedPages.size();
        }

        class VisitedPageItem extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView link;

            VisitedPageItem(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.visitedPageTitle);
                link = itemView.findViewById(R.id.visitedPageLink);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current browser window is unhidden before the tapped page's link
                        // opens in a new window.
                        browserClicked();
                        getLMvdActivity().getBrowserManager().newWindow(visitedPages
                                .get(getAdapterPosition()).link);
                    }
                });

                itemView.findViewById(R.id.visitedPageDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is deleted from the database by its link, and then removed from
                        // the in-memory list.
                        historySQLite.deleteFromHistory(visitedPages.get(getAdapterPosition()).link);
                        visitedPages.remove(getAdapterPosition());
                        VisitedPagesAdapter.this.notifyItemRemoved(getAdapterPosition());
                    }
                });
            }

            void bind(VisitedPage vPage) {
                title.setText(vPage.title);
                link.setText(vPage.link);
            }
        }
    }

    /**
     * Holds the suggestions parsed from the latest reply. onSuggetionItemClick looks up a tapped
     * row by its position in this list, so the indexes must line up with the adapter's rows.
     */
    List<String> tempSuggestions = new ArrayList<>();

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (getActivity().getCurrentFocus() != null) {
            Utils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken());
            new WebConnect(webBox, getLMvdActivity()).connect();
            tempSuggestions = new ArrayList<>();
            recycler_suggestion.setVisibility(View.GONE);
        }
        return false;
    }

    public void browserClicked() {
        getLMvdActivity().getBrowserManager().unhideCurrentWindow();
    }

    @Override
    public void onSuggetionItemClick(View v, int pos) {
        // If the flag is still false, setText runs the text watcher and sends one more request.
        // When its reply arrives, the flag is already set, so the handler hides the list instead
        // of filling it.
        Utils.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken());
        webBox.setText(tempSuggestions.get(pos));
        isClickOnSuggetion = true;
        new WebConnect(webBox, getLMvdActivity()).connect();
        tempSuggestions = new ArrayList<>();
        tempSuggestions.clear();
        recycler_suggestion.getAdapter().notifyDataSetChanged();
        recycler_suggestion.setVisibility(View.GONE);

    }

    /**
     * The text is percent-encoded before being appended to the suggestion endpoint's query, so "c
     * a" is sent as "c+a". Each call uses a new client with a 60000 ms timeout.
     */
    public void GetSuggestionList(String search) {
        String query;
        try {
            query = URLEncoder.encode(search, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = search;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.get("https://suggestqueries.google.com/complete/search?output=toolbar&hl=en&client=firefox&q="
                + query, new GetSuggestuionListResponseHandler());
    }

    /**
     * Holds the last reply's suggestions joined by newlines; ["cat","car"] gives "cat\ncar\n".
     */
    String data = "";

    public class GetSuggestuionListResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * The reply is a JSON array whose second element holds the suggestion strings. For
         * example, ["ca",["cat","car"]] yields two rows. A parse error is logged and hides the
         * list, whose rows no longer match the emptied tempSuggestions.
         */
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // The byte array is decoded with the platform's default charset, which is UTF-8 on
            // Android.
            String s = new String(bytes);
            try {
                tempSuggestions = new ArrayList<>();
                data = "";

                JSONArray wrapper = new JSONArray(s);
                JSONArray items = wrapper.getJSONArray(1);

                for (int c = 0; c < items.length(); c += 1) {
                    tempSuggestions.add(items.getString(c));
                    data += items.getString(c) + "\n";

                }
                // A late reply for text that the box no longer holds stays hidden.
                if (tempSuggestions.size() > 0 && webBox.getText().length() > 0) {
                    recycler_suggestion.setVisibility(View.VISIBLE);
                } else {
                    recycler_suggestion.setVisibility(View.GONE);
                }
                // While a picked suggestion is in the box, the reply is dropped: the adapter keeps
                // its rows and the list stays hidden.
                if (isClickOnSuggetion) {
                    tempSuggestions = new ArrayList<>();
                    tempSuggestions.clear();
                    recycler_suggestion.getAdapter().notifyDataSetChanged();
                    recycler_suggestion.setVisibility(View.GONE);
                } else {
                    // setSuggestions compares the adapter's old rows with the new list, so only
                    // the rows that changed are updated.
                    suggestionsAdapter.setSuggestions(tempSuggestions);
                    suggestionsAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                recycler_suggestion.setVisibility(View.GONE);
            }

        }


        /**
         * A failed request changes nothing, so the list keeps whatever it last showed.
         */
        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

        }


    }

    /**
     * The class is static, so it reaches the fragment only through the click listener. Row ids are
     * taken from the strings' hash codes.
     */
    static class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.ListItemHolder> {

        Context context;

        SuggestionsAdapter(Context context) {
            // Stable ids have to be set before the adapter is attached to a RecyclerView, and init
            // creates the adapter before calling setAdapter.
            setHasStableIds(true);
        }

        private final List<String> suggestions = new ArrayList<>();

        private SuggetionItemClickLister clickListener;

        public void setClickListener(SuggetionItemClickLister mClickListener) {
            this.clickListener = mClickListener;
        }

        @Override
        public SuggestionsAdapter.ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new SuggestionsAdapter.ListItemHolder(
                    inflater.inflate(R.layout.row_suggetion, parent, false));
        }

        @Override
        public void onBindViewHolder(SuggestionsAdapter.ListItemHolder holder, final int position) {
            holder.tv_suggetion.setText(suggestions.get(position));
            // The position captured at bind time is handed to the listener, which uses it to index
            // tempSuggestions.
            holder.lin_rootview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onSuggetionItemClick(v, position);
                }
            });

        }

        @Override
        public long getItemId(int position) {
            return suggestions.get(position).hashCode();
        }

        @Override
        public int getItemCount() {
            return suggestions.size();
        }

        /**
         * The diff is calculated while the suggestions list still holds the old rows, because the
         * callback reads that same live list. If it were cleared first, the old size would be 0.
         * Moves are detected as well.
         */
        void setSuggestions(@NonNull List<String> newSuggestions) {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                    new SuggestionDiff(suggestions, newSuggestions), true);

            suggestions.clear();
            suggestions.addAll(newSuggestions);
            diffResult.dispatchUpdatesTo(this);
        }

        /**
         * Identity and content checks both use case-insensitive equality, so "Cat" replacing "cat"
         * counts as unchanged and the row keeps its old text.
         */
        private static class SuggestionDiff extends DiffUtil.Callback {

            private final List<String> oldList, newList;

            SuggestionDiff(@NonNull List<String> oldList, @NonNull List<String> newList) {
                this.oldList = oldList;
                this.newList = newList;
            }

            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return caseInsensitiveComparison(oldItemPosition, newItemPosition);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return caseInsensitiveComparison(oldItemPosition, newItemPosition);
            }

            private boolean caseInsensitiveComparison(int oldPosition, int newPosition) {
                return oldList.get(oldPosition).equalsIgnoreCase(newList.get(newPosition));
            }
        }

        static class ListItemHolder extends RecyclerView.ViewHolder {

            private TextView tv_suggetion;
            private LinearLayout lin_rootview;

            ListItemHolder(View itemView) {
                super(itemView);
                tv_suggetion = itemView.findViewById(R.id.tv_suggetion);
                lin_rootview = itemView.findViewById(R.id.lin_rootview);
            }
        }
    }

}
