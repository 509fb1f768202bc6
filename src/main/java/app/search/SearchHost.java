/*
 * Lazily creates one shared SearchHost carrying its own filter data.
 */
package app.search;

import androidx.fragment.app.o;

public final class SearchHost extends o {
    public static volatile SearchHost instance;

    public final SearchHostData filter = new SearchHostData();

    /**
     * Double-checked locking: volatile lets the fast path skip the lock, and the recheck inside
     * stops two racing threads from both creating one.
     */
    public static SearchHost getInstance(){
        if(instance != null){
            return instance;
        }

        synchronized(SearchHost.class){
            if(instance == null){
                instance = new SearchHost();
            }
        }

        return instance;
    }


}
