// Stand-in for ActiveAndroid's query.From (the library is not served by any registry): the table part of a
// SELECT or DELETE, with its WHERE and ORDER BY clauses.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private Object[] args;
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    /**
     * Replaces an earlier where(); ActiveAndroid joins them with AND.
     */
    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = args;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (delete) {
            Model.delete(type, where, args);
            return null;
        }
        return (List<T>) Model.query(type, where, args, orderBy);
    }
}
