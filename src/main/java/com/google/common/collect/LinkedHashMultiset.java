/*
 * Provides a multiset whose distinct elements iterate in the order they were first added, by
 * giving AbstractMapBasedMultiset a LinkedHashMap from element to Count. Adding more occurrences
 * of an element that is already present leaves its position alone, because a LinkedHashMap keeps
 * the insertion order of an existing key. Instances come only from the static create methods.
 * Every override forwards to the superclass between paired AppMethodBeat.i and AppMethodBeat.o
 * calls with a per-method id. Serialization writes elements in iteration order and reads them back
 * into a new LinkedHashMap, so the order of first insertion survives a round trip.
 */
package com.google.common.collect;

import com.google.common.annotations.GwtCompatible;
import com.google.common.annotations.GwtIncompatible;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.function.ObjIntConsumer;

import javax.annotation.CheckForNull;

/**
 * Implementation of {@link Multiset} that preserves the insertion order of distinct elements, using
 * a {@link java.util.LinkedHashMap} to provide insertion ordered iteration for
 * the unique elements in the multiset.
 */
@GwtCompatible(serializable = true, emulated = true)
@ElementTypesAreNonnullByDefault
public final class LinkedHashMultiset<E> extends AbstractMapBasedMultiset<E> {

  /**
   * Creates a new, empty {@code LinkedHashMultiset} using the default initial cardinality.
   */
  public static <E> LinkedHashMultiset<E> create() {
    AppMethodBeat.i(105071);
    LinkedHashMultiset<E> mSet = new LinkedHashMultiset<>();
    AppMethodBeat.o(105071);
    return mSet;
  }

  /**
   * Creates a new, empty {@code LinkedHashMultiset} with the specified expected number of distinct
   * elements.
   *
   * @param distinctElements the expected number of distinct elements
   */
  public static <E> LinkedHashMultiset<E> create(int distinctElements) {
    AppMethodBeat.i(105075);
    LinkedHashMultiset<E> mSet = new LinkedHashMultiset<>(distinctElements);
    AppMethodBeat.o(105075);
    return mSet;
  }

  /**
   * Creates a new {@code LinkedHashMultiset} containing the specified elements.
   *
   * @param elements the elements that the multiset should contain
   */
  public static <E> LinkedHashMultiset<E> create(Iterable<? extends E> elements) {
    AppMethodBeat.i(105079);
    // With the estimate in place, addAll walks the input in order, so the first occurrence of each
    // element fixes its position. For [b, a, b], iteration gives b, b, a.
    LinkedHashMultiset<E> multiset = create(Multisets.inferDistinctElements(elements));
    Iterables.addAll(multiset, elements);
    AppMethodBeat.o(105079);
    return multiset;
  }

  private LinkedHashMultiset() {
    // Using a LinkedHashMap rather than a HashMap is what gives the insertion-ordered iteration;
    // everything else is inherited.
    super(new LinkedHashMap<E, Count>());
    AppMethodBeat.i(105082);
    AppMethodBeat.o(105082);
  }

  private LinkedHashMultiset(int distinctElements) {
    // The capacity is sized for distinctElements keys, because repeated occurrences only raise a
    // Count and never add entries.
    super(Maps.newLinkedHashMapWithExpectedSize(distinctElements));
    AppMethodBeat.i(105084);
    AppMethodBeat.o(105084);
  }

  @GwtIncompatible
  private void writeObject(ObjectOutputStream stream) throws IOException {
    AppMethodBeat.i(105087);
    // Entries are written in the map's linked order after the default fields, and readObject
    // re-adds them in that order.
    stream.defaultWriteObject();
    Serialization.writeMultiset(this, stream);
    AppMethodBeat.o(105087);
  }

  @GwtIncompatible
  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    AppMethodBeat.i(105099);
    stream.defaultReadObject();
    // This count tells populateMultiset how many element and count pairs follow in the stream.
    int distinctElements = Serialization.readCount(stream);
    // A fresh LinkedHashMap is required here, because constructors are skipped on deserialization;
    // a HashMap would lose the saved order.
    setBackingMap(new LinkedHashMap<E, Count>());
    Serialization.populateMultiset(this, stream, distinctElements);
    AppMethodBeat.o(105099);
  }

  @GwtIncompatible
  private static final long serialVersionUID = 0;

  @Override
  @CanIgnoreReturnValue
  public int add(@ParametricNullness Object element, int occurrences) {
    AppMethodBeat.i(105108);
    // The cast to E bridges the Object-typed parameter to the superclass signature. The returned
    // value is the count before adding.
    int add = super.add((E) element, occurrences);
    AppMethodBeat.o(105108);
    return add;
  }

  @Override
  public void clear() {
    AppMethodBeat.i(105125);
    super.clear();
    AppMethodBeat.o(105125);
  }

  @Override
  public boolean contains(@CheckForNull Object element) {
    AppMethodBeat.i(105143);
    boolean contains = super.contains(element);
    AppMethodBeat.o(105143);
    return contains;
  }

  @Override
  public int count(@CheckForNull Object element) {
    AppMethodBeat.i(105111);
    int count = super.count(element);
    AppMethodBeat.o(105111);
    return count;
  }

  @Override
  public Set<E> elementSet() {
    AppMethodBeat.i(105134);
    // The element set is a view keyed by the backing map, so it iterates distinct elements in
    // first-insertion order.
    Set<E> elementSet = super.elementSet();
    AppMethodBeat.o(105134);
    return elementSet;
  }

  @Override
  public Set<Entry<E>> entrySet() {
    AppMethodBeat.i(105132);
    // Each entry pairs a distinct element with its current count, in insertion order.
    Set<Entry<E>> entrySet = super.entrySet();
    AppMethodBeat.o(105132);
    return entrySet;
  }

  @Override
  public void forEachEntry(ObjIntConsumer objIntConsumer) {
    AppMethodBeat.i(105126);
    // The consumer receives each distinct element once, along with its count.
    super.forEachEntry(objIntConsumer);
    AppMethodBeat.o(105126);
  }

  @Override
  public boolean isEmpty() {
    AppMethodBeat.i(105146);
    boolean isEmpty = super.isEmpty();
    AppMethodBeat.o(105146);
    return isEmpty;
  }

  @Override
  public Iterator<E> iterator() {
    AppMethodBeat.i(105115);
    // Repeats each element by its count, grouped per element in insertion order.
    Iterator<E> it = super.iterator();
    AppMethodBeat.o(105115);
    return it;
  }

  @Override
  @CanIgnoreReturnValue
  public int remove(@CheckForNull Object element, int occurrences) {
    AppMethodBeat.i(105106);
    // The returned value is the count held before the removal.
    int remove = super.remove(element, occurrences);
    AppMethodBeat.o(105106);
    return remove;
  }

  @Override
  @CanIgnoreReturnValue
  public int setCount(@ParametricNullness Object element, int count) {
    AppMethodBeat.i(105102);
    // Setting a count of 0 removes the element; the value returned is the previous count.
    int oldCount = super.setCount((E) element, count);
    AppMethodBeat.o(105102);
    return oldCount;
  }

  @Override
  @CanIgnoreReturnValue
  public boolean setCount(@ParametricNullness Object element, int oldCount, int newCount) {
    AppMethodBeat.i(105137);
    // The update happens only when the current count matches oldCount; the boolean reports whether
    // the change was made.
    boolean setCount = super.setCount((E) element, oldCount, newCount);
    AppMethodBeat.o(105137);
    return setCount;
  }

  @Override
  public int size() {
    AppMethodBeat.i(105119);
    // Totals all occurrences across distinct elements.
    int size = super.size();
    AppMethodBeat.o(105119);
    return size;
  }
}
