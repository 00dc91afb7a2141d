/*
 * Keeps Comparable elements in a linked list sorted as they are added, ascending or descending by
 * a flag fixed at construction. Each add walks a ListIterator to the first element the new one
 * must precede and inserts it there. addAll feeds elements one at a time through add, so bulk
 * input ends up ordered too. The Object-typed lookup and removal overrides turn away
 * non-Comparable arguments before delegating to LinkedList.
 */
package com.pelnolia;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OrderedList<T extends Comparable<? super T>> extends LinkedList<T> {
   private final boolean isAscendingOrder;
   private final long serialVersionUID;

   public boolean contains(Comparable element) {
      return super.contains(element);
   }

   @Override
   public final boolean contains(Object element) {
      // A non-Comparable argument cannot be in the list, so it answers false without scanning.
      return element instanceof Comparable?this.contains((Comparable)element):false;
   }

   public int getSize() {
      return super.size();
   }

   public int indexOf(Comparable element) {
      return super.indexOf(element);
   }

   @Override
   public final int indexOf(Object element) {
      return element instanceof Comparable?this.indexOf((Comparable)element):-1;
   }

   public int lastIndexOf(Comparable element) {
      return super.lastIndexOf(element);
   }

   @Override
   public final int lastIndexOf(Object element) {
      return element instanceof Comparable?this.lastIndexOf((Comparable)element):-1;
   }

   public final Comparable removeByIndex(int index) {
      return this.removeAt(index);
   }

   public boolean remove(Comparable element) {
      return super.remove(element);
   }

   @Override
   public final boolean remove(Object element) {
      return element instanceof Comparable?this.remove((Comparable)element):false;
   }

   public Comparable removeAt(int index) {
      return (Comparable)super.remove(index);
   }

   @Override
   public final int size() {
      return this.getSize();
   }

   // Inserts the element before the first element that it should precede, keeping the list sorted.
   @Override
   public boolean add(T element) {
      Intrinsics.checkParameterIsNotNull(element, "element");
      ListIterator<T> iterator = this.listIterator();

      boolean inserted;
      while(true) {
         inserted = false;
         if(!iterator.hasNext()) {
            break;
         }

         T nextElement = iterator.next();
         if(this.isAscendingOrder) {
            Intrinsics.checkExpressionValueIsNotNull(nextElement, "nextElement");
            // Strict less-than passes over equal elements, so equal values keep their insertion
            // order: adding 3 to [1, 3, 5] skips 1 and 3 and stops at 5, giving [1, 3, 3, 5].
            if(element.compareTo(nextElement) < 0) {
               inserted = true;
            } else {
               inserted = false;
            }
         } else {
            Intrinsics.checkExpressionValueIsNotNull(nextElement, "nextElement");
            if(element.compareTo(nextElement) > 0) {
               inserted = true;
            } else {
               inserted = false;
            }
         }

         if(inserted) {
            // next() has already moved past nextElement, so stepping back puts the cursor before
            // it; without this the element would land after the first element it must precede.
            iterator.previous();
            iterator.add(element);
            inserted = true;
            break;
         }
      }

      // Reached when no element must follow the new one, including an empty list, so the element
      // is appended at the end.
      if(!inserted) {
         iterator.add(element);
      }

      return true;
   }

   @Override
   public boolean addAll(Collection<? extends T> elements) {
      Intrinsics.checkParameterIsNotNull(elements, "elements");
      boolean result = true;

      boolean added;
      // add has a single return of true, so result stays true, and an empty collection also yields
      // true.
      for(Iterator<? extends T> iterator = elements.iterator(); iterator.hasNext(); result &= added) {
         T element = iterator.next();
         added = this.add(element);
      }

      return result;
   }

   public OrderedList(boolean isAscendingOrder) {
      this.isAscendingOrder = isAscendingOrder;
      this.serialVersionUID = 1L;
   }

   public OrderedList(boolean isAscendingOrder, int mask, DefaultConstructorMarker marker) {
      // Bit 1 of mask discards the passed flag and selects ascending order; the no-argument
      // constructor passes mask 1, so it builds an ascending list despite its false argument.
      this((mask & 1) != 0 ? true : isAscendingOrder);
   }

   public OrderedList() {
      this(false, 1, (DefaultConstructorMarker)null);
   }
}
