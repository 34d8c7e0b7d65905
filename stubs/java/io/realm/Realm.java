// Stand-in for the Realm database (its native library cannot run on a JVM): the members that the
// app calls, over an in-memory store. Objects are kept per class; a transaction works on a copy of
// the store and is committed only when it finishes without an exception. Each install (the app's
// files folder) has its own store, and an instance keeps the store that was current when it opened.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Realm {

  public interface Transaction {
    void execute(Realm realm);
  }

  private static final Map<File, Map<Class<?>, List<RealmObject>>> STORES = new HashMap<>();
  private static Map<Class<?>, List<RealmObject>> current;

  private final Map<Class<?>, List<RealmObject>> store = current;
  private Map<Class<?>, List<RealmObject>> data = store;

  private Realm() {}

  public static synchronized void init(Context context) {
    current = STORES.computeIfAbsent(context.getFilesDir(), dir -> new HashMap<>());
  }

  public static synchronized Realm getDefaultInstance() {
    if (current == null) {
      throw new IllegalStateException("Call Realm.init(Context) before getting a Realm instance");
    }
    return new Realm();
  }

  public void executeTransaction(Transaction transaction) {
    synchronized (store) {
      Map<Class<?>, List<RealmObject>> working = new HashMap<>();
      for (Map.Entry<Class<?>, List<RealmObject>> entry : store.entrySet()) {
        working.put(entry.getKey(), new ArrayList<>(entry.getValue()));
      }
      data = working;
      try {
        transaction.execute(this);
        store.clear();
        store.putAll(working);
      } finally {
        data = store;
      }
    }
  }

  public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
    return new RealmQuery<>(this, clazz);
  }

  @SuppressWarnings("unchecked")
  <E extends RealmObject> List<E> objects(Class<E> clazz) {
    List<RealmObject> list = data.get(clazz);
    if (list == null) {
      list = new ArrayList<>();
      data.put(clazz, list);
    }
    return (List<E>) list;
  }

  void checkInTransaction() {
    if (data == store) {
      throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }
  }

  public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
    checkInTransaction();
    List<E> managed = new ArrayList<>();
    for (E object : objects) {
      @SuppressWarnings("unchecked")
      List<E> stored = objects((Class<E>) object.getClass());
      E copy = copy(object);
      Object key = primaryKey(copy);
      int index = -1;
      for (int i = 0; key != null && i < stored.size(); i++) {
        if (key.equals(primaryKey(stored.get(i)))) {
          index = i;
        }
      }
      if (index >= 0) {
        stored.set(index, copy);
      } else {
        stored.add(copy);
      }
      managed.add(copy);
    }
    return managed;
  }

  /**
   * Realm throws for objects that are not managed and copies related objects deeply; this stub
   * copies any object one level only, so field values such as lists or other objects stay shared
   * with the original.
   */
  public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
    List<E> detached = new ArrayList<>();
    for (E object : objects) {
      detached.add(copy(object));
    }
    return detached;
  }

  @SuppressWarnings("unchecked")
  private static <E> E copy(E object) {
    try {
      Class<?> clazz = object.getClass();
      E copy = (E) clazz.getDeclaredConstructor().newInstance();
      for (Field field : fields(clazz)) {
        field.set(copy, field.get(object));
      }
      return copy;
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot copy " + object.getClass(), e);
    }
  }

  private static Object primaryKey(Object object) {
    try {
      for (Field field : fields(object.getClass())) {
        if (field.isAnnotationPresent(PrimaryKey.class)) {
          return field.get(object);
        }
      }
      return null;
    } catch (IllegalAccessException e) {
      throw new IllegalArgumentException(e);
    }
  }

  static List<Field> fields(Class<?> clazz) {
    List<Field> fields = new ArrayList<>();
    for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (!Modifier.isStatic(field.getModifiers())) {
          field.setAccessible(true);
          fields.add(field);
        }
      }
    }
    return fields;
  }
}
