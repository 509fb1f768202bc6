/*
 * Runs search-suggestion queries for a host adapter. performFiltering, on the filter's worker
 * thread, gets a cursor for the query text. publishResults, on the UI thread, hands a new cursor
 * to the host. Every method casts the host, which must be both a u0_2 and a BaseCursorAdapter.
 */
package app.search.suggest;

import android.database.Cursor;
import android.util.Log;
import android.widget.Filter;

import androidx.appcompat.widget.u0_2;

public final class SuggestionFilter extends Filter {

    public interface AdapterHost {
    }

    public final AdapterHost host;

    public SuggestionFilter(AdapterHost host){
        this.host = host;
    }

    @Override
        public FilterResults performFiltering(CharSequence constraint) {
            u0_2 bothOfThem = (u0_2) host;

            // A null constraint becomes an empty query, so cleared text still queries.
            String query = constraint == null ? "" : constraint.toString();
            Cursor cursor = null;
            // Queries only when both the m member's visibility and its window visibility equal 0;
            // otherwise the results stay empty.
            if (bothOfThem.m.getVisibility() == 0 && bothOfThem.m.getWindowVisibility() == 0) {
                try {
                    cursor = bothOfThem.h(bothOfThem.n, query);
                    if (cursor != null) {
                        // Result unused; the call is made only for its side effect.
                        cursor.getCount();
                    }
                } catch (RuntimeException e) {
                    // A runtime failure is logged and treated as no results instead of escaping
                    // the filter thread.
                    Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                    cursor = null;
                }
            }

            // count mirrors the row count, e.g. 5 rows give count 5; no cursor gives 0 and null
            // values.
            FilterResults results = new FilterResults();
            if (cursor != null) {
                results.count = cursor.getCount();
                results.values = cursor;
            } else {
                results.count = 0;
                results.values = null;
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Compared by identity, so republishing the same cursor object is skipped.
            Cursor current = ((BaseCursorAdapter) host).cursor;
            Object values = results.values;
            // Only swap in a new, non-null cursor
            if (values != null && values != current) {
                u0_2 bothOfThem = (u0_2) host;
                bothOfThem.c((Cursor) values);
            }
        }

   @Override
   public CharSequence convertResultToString(Object resultValue) {
          u0_2 bothOfThem = (u0_2) host;

          // Text for a chosen suggestion comes from passing its cursor to the host's d.
          return bothOfThem.d((Cursor) resultValue);
   }
}
