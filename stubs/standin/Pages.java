package standin;

import java.util.List;

/** Paging as the app asks for it: page (from 0) and limit in the query. */
class Pages {

    static <T> List<T> page(List<T> all, Call call) {
        Long page = call.queryLong("page");
        Long limit = call.queryLong("limit");
        if (page == null || limit == null) {
            return all;
        }
        int from = (int) Math.min(all.size(), page * limit);
        int to = (int) Math.min(all.size(), from + limit);
        return all.subList(from, to);
    }
}
