/*
 * Provides a multiset backed by a HashMap from each distinct element to a Count, so iteration
 * order follows hashing rather than insertion. Both constructors are private, so the static create
 * methods are the only way to get an instance. Each constructor hands a plain or presized map to
 * AbstractMapBasedMultiset, which does all of the counting. Every public override delegates to the
 * superclass between AppMethodBeat.i and AppMethodBeat.o calls that share one id per method, so
 * each entry has a matching exit on its return path. Custom writeObject and readObject save the
 * contents element by element and rebuild a fresh map on read.
 */
package com.google.common.collect;

import com.google.common.annotations.GwtCompatible;
import com.google.common.annotations.GwtIncompatible;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.function.ObjIntConsumer;

import javax.annotation.CheckForNull;

/**
 * Implementation of {@link Multiset} using a {@link HashMap} for hashing.
 */
@GwtCompatible(serializable = true, emulated = true)
@ElementTypesAreNonnullByDefault
public final class HashMultiset<E> extends AbstractMapBasedMultiset<E> {
  /**
   * Creates a new, empty {@code HashMultiset} using the default initial cardinality.
   */
  public static <E> HashMultiset<E> create() {
    AppMethodBeat.i(109470);
    HashMultiset<E> hashMultiset = new HashMultiset<>();
    AppMethodBeat.o(109470);
    return hashMultiset;
  }

  /**
   * Creates a new, empty {@code HashMultiset} with the specified expected number of distinct
   * elements.
   *
   * @param distinctElements the expected number of distinct elements
   */
  public static <E> HashMultiset<E> create(int distinctElements) {
    AppMethodBeat.i(109475);
    HashMultiset<E> hashMultiset = new HashMultiset<>(distinctElements);
    AppMethodBeat.o(109475);
    return hashMultiset;
  }

  /**
   * Creates a new {@code HashMultiset} containing the specified elements.
   *
   * @param elements the elements that the multiset should contain
   */
  public static <E> HashMultiset<E> create(Iterable<? extends E> elements) {
    AppMethodBeat.i(109479);
    // Presizing from the inferred distinct count limits rehashing while adding. Iterables.addAll
    // then adds each element once per occurrence, so an input of [a, b, a] ends with a counted
    // twice and b once.
    HashMultiset<E> multiset = create(Multisets.inferDistinctElements(elements));
    Iterables.addAll(multiset, elements);
    AppMethodBeat.o(109479);
    return multiset;
  }

  private HashMultiset() {
    super(new HashMap<E, Count>());
    AppMethodBeat.i(109481);
    AppMethodBeat.o(109481);
  }

  private HashMultiset(int distinctElements) {
    // The expected size is the number of distinct elements, not total occurrences, because only
    // distinct elements become map entries.
    super(Maps.newHashMapWithExpectedSize(distinctElements));
    AppMethodBeat.i(109484);
    AppMethodBeat.o(109484);
  }

  @GwtIncompatible
  private void writeObject(ObjectOutputStream stream) throws IOException {
    AppMethodBeat.i(109489);
    // Default fields are written first and the element and count pairs after them, so readObject
    // must consume the stream in that same order.
    stream.defaultWriteObject();
    Serialization.writeMultiset(this, stream);
    AppMethodBeat.o(109489);
  }

  @GwtIncompatible
  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    AppMethodBeat.i(109492);
    stream.defaultReadObject();
    // The distinct-element count is read before the map is replaced; populateMultiset then reads
    // exactly that many entries.
    int distinctElements = Serialization.readCount(stream);
    // Deserialization does not run this class's constructors, so a new map has to be installed
    // before populateMultiset adds entries to it.
    setBackingMap(Maps.<E, Count>newHashMap());
    Serialization.populateMultiset(this, stream, distinctElements);
    AppMethodBeat.o(109492);
  }

  @GwtIncompatible
  private static final long serialVersionUID = 0;

  @Override
  @CanIgnoreReturnValue
  public int add(@ParametricNullness Object element, int occurrences) {
    AppMethodBeat.i(109502);
    // The unchecked cast to E lets this Object-typed signature reach the superclass add. The
    // result is the element's count before the call, and adding 0 occurrences leaves the contents
    // unchanged.
    int add = super.add((E) element, occurrences);
    AppMethodBeat.o(109502);
    return add;
  }

  @Override
  public void clear() {
    AppMethodBeat.i(109514);
    super.clear();
    AppMethodBeat.o(109514);
  }

  @Override
  public boolean contains(@CheckForNull Object element) {
    AppMethodBeat.i(109527);
    boolean contains = super.contains(element);
    AppMethodBeat.o(109527);
    return contains;
  }

  @Override
  public int count(@CheckForNull Object element) {
    AppMethodBeat.i(109505);
    int count = super.count(element);
    AppMethodBeat.o(109505);
    return count;
  }

  @Override
  public Set<E> elementSet() {
    AppMethodBeat.i(109521);
    // The returned set is a view over the backing map's keys, so it holds each element once
    // whatever its count.
    Set<E> elementSet = super.elementSet();
    AppMethodBeat.o(109521);
    return elementSet;
  }

  @Override
  public Set<Entry<E>> entrySet() {
    AppMethodBeat.i(109518);
    Set<Entry<E>> entrySet = super.entrySet();
    AppMethodBeat.o(109518);
    return entrySet;
  }

  @Override
  public void forEachEntry(ObjIntConsumer objIntConsumer) {
    AppMethodBeat.i(109516);
    super.forEachEntry(objIntConsumer);
    AppMethodBeat.o(109516);
  }

  @Override
  public boolean isEmpty() {
    AppMethodBeat.i(109532);
    boolean isEmpty = super.isEmpty();
    AppMethodBeat.o(109532);
    return isEmpty;
  }

  @Override
  public Iterator<E> iterator() {
    AppMethodBeat.i(109507);
    // The iterator yields each element as many times as its count, so a multiset holding a twice
    // gives a, a.
    Iterator<E> it = super.iterator();
    AppMethodBeat.o(109507);
    return it;
  }

  @Override
  @CanIgnoreReturnValue
  public int remove(@CheckForNull Object element, int occurrences) {
    AppMethodBeat.i(109499);
    // Returns the count the element had before removal, as the superclass reports it.
    int remove = super.remove(element, occurrences);
    AppMethodBeat.o(109499);
    return remove;
  }

  @Override
  @CanIgnoreReturnValue
  public int setCount(@ParametricNullness Object element, int count) {
    AppMethodBeat.i(109497);
    // Returns the previous count, which is 0 when the element was absent.
    int oldCount = super.setCount((E) element, count);
    AppMethodBeat.o(109497);
    return oldCount;
  }

  @Override
  @CanIgnoreReturnValue
  public boolean setCount(@ParametricNullness Object element, int oldCount, int newCount) {
    AppMethodBeat.i(109524);
    // Changes the count only when the current count equals oldCount, and returns whether it did.
    boolean setCount = super.setCount((E) element, oldCount, newCount);
    AppMethodBeat.o(109524);
    return setCount;
  }

  @Override
  public int size() {
    AppMethodBeat.i(109511);
    // size counts every occurrence, so a twice plus b once reports 3, not 2.
    int size = super.size();
    AppMethodBeat.o(109511);
    return size;
  }
}
