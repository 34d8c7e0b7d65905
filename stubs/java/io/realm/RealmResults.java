// Stand-in for Realm's query results (see Realm.java): a list of the stored objects, sortable by a
// field's name, whose objects can be deleted from the store inside a transaction.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class RealmResults<E extends RealmObject> extends AbstractList<E> {
  private final Realm realm;
  private final Class<E> clazz;
  private final List<E> items;

  RealmResults(Realm realm, Class<E> clazz, List<E> items) {
    this.realm = realm;
    this.clazz = clazz;
    this.items = new ArrayList<>(items);
  }

  @Override
  public E get(int index) {
    return items.get(index);
  }

  @Override
  public int size() {
    return items.size();
  }

  public boolean deleteAllFromRealm() {
    realm.checkInTransaction();
    boolean changed = realm.objects(clazz).removeAll(items);
    items.clear();
    return changed;
  }

  /** Nulls sort first in ascending order, as Realm does. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public RealmResults<E> sort(String fieldName, Sort sortOrder) {
    Field field = null;
    for (Field f : Realm.fields(clazz)) {
      if (f.getName().equals(fieldName)) {
        field = f;
      }
    }
    if (field == null) {
      throw new IllegalArgumentException("No field " + fieldName + " in " + clazz.getSimpleName());
    }
    final Field key = field;
    Comparator<E> comparator = Comparator.comparing(item -> {
      try {
        return (Comparable) key.get(item);
      } catch (IllegalAccessException e) {
        throw new IllegalArgumentException(e);
      }
    }, Comparator.nullsFirst(Comparator.naturalOrder()));
    List<E> sorted = new ArrayList<>(items);
    sorted.sort(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
    return new RealmResults<>(realm, clazz, sorted);
  }
}
