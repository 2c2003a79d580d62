/*
 * Min-heap in the Fibonacci style over caller-supplied FibNode objects, ordered by each node's
 * double key. Roots form a circular doubly linked list through left and right, with min at the
 * smallest root, and each node's children form their own such ring reached through child. insert
 * and cut add nodes beside min; removeMin promotes the minimum's children to roots, and
 * consolidate then links roots of equal degree. A node must not be inserted while it is still in
 * the heap.
 */
package com.raltafen.rcs.core.router.algorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * 斐波那契堆(最小堆), 节点为{@link FibNode}, 键可降低也可升高.
 *
 * @param <T> 节点数据
 */
public class FibHeap<T>
{

  private FibNode<T> min;

  public boolean isEmpty()
  {
    return min == null;
  }

  /**
   * Only the root reference is dropped; the nodes keep their old links, which insert resets before
   * a node is used again.
   */
  public void clear()
  {
    min = null;
  }

  public FibNode<T> min()
  {
    return min;
  }

  /**
   * 插入节点, 键相等时原最小节点保持最小
   */
  public void insert(FibNode<T> node)
  {
    // Resetting every link lets a node that was removed earlier be inserted again.
    node.degree = 0;
    node.marked = false;
    node.parent = null;
    node.child = null;
    node.left = node;
    node.right = node;
    addToRoots(node);
    if (node.key < min.key) {
      min = node;
    }
  }

  /**
   * 移除并返回最小节点, 堆为空时返回null
   */
  public FibNode<T> removeMin()
  {
    FibNode<T> z = min;
    if (z == null) {
      return null;
    }
    // the children become roots
    if (z.child != null) {
      // siblings copies the child ring first, because addToRoots rewires each child's left and
      // right during the loop.
      for (FibNode<T> child : siblings(z.child)) {
        child.parent = null;
        child.marked = false;
        addToRoots(child);
      }
      z.child = null;
    }
    removeFromList(z);
    // removeFromList leaves z's own links alone, so z.right still names a neighbour; it equals z
    // only when z was the single root and had no children.
    if (z == z.right) {
      min = null;
    } else {
      min = z.right;
      consolidate();
    }
    z.left = z;
    z.right = z;
    return z;
  }

  /**
   * 修改节点的键; 降低时就地调整, 升高时移出后按新键重新插入
   */
  public void update(FibNode<T> node, double key)
  {
    if (key < node.key) {
      decreaseKey(node, key);
    } else if (key > node.key) {
      // A raise drops the key to negative infinity so the node is cut up to the roots and becomes
      // min. removeMin then takes it out, and insert puts it back with the new key. This needs no
      // other node to hold negative infinity already.
      decreaseKey(node, Double.NEGATIVE_INFINITY);
      removeMin();
      node.key = key;
      insert(node);
    }
  }

  private void decreaseKey(FibNode<T> node, double key)
  {
    node.key = key;
    FibNode<T> parent = node.parent;
    if (parent != null && node.key < parent.key) {
      cut(node, parent);
      cascadingCut(parent);
    }
    if (node.key < min.key) {
      min = node;
    }
  }

  private void cut(FibNode<T> node, FibNode<T> parent)
  {
    if (node.right == node) {
      parent.child = null;
    } else {
      if (parent.child == node) {
        parent.child = node.right;
      }
      removeFromList(node);
    }
    parent.degree--;
    node.parent = null;
    node.marked = false;
    node.left = node;
    node.right = node;
    addToRoots(node);
  }

  private void cascadingCut(FibNode<T> node)
  {
    FibNode<T> parent = node.parent;
    if (parent != null) {
      // The first child loss only marks the parent; a second loss cuts the parent too and repeats
      // upward, stopping at a root.
      if (!node.marked) {
        node.marked = true;
      } else {
        cut(node, parent);
        cascadingCut(parent);
      }
    }
  }

  /**
   * 合并度数相同的根, 直到所有根的度数各不相同, 并找出新的最小节点
   */
  private void consolidate()
  {
    // Example: take roots with keys 5, 3 and 7, all of degree 0. 5 fills slot 0; 3 meets 5 there,
    // 5 becomes its child and 3 moves to slot 1; 7 takes the freed slot 0; the final scan picks 3
    // as min.
    List<FibNode<T>> degrees = new ArrayList<>();
    for (FibNode<T> root : siblings(min)) {
      FibNode<T> x = root;
      int d = x.degree;
      while (d < degrees.size() && degrees.get(d) != null) {
        FibNode<T> y = degrees.get(d);
        if (y.key < x.key) {
          FibNode<T> t = x;
          x = y;
          y = t;
        }
        link(y, x);
        degrees.set(d, null);
        d++;
      }
      while (degrees.size() <= d) {
        degrees.add(null);
      }
      degrees.set(d, x);
    }
    min = null;
    for (FibNode<T> root : degrees) {
      if (root != null && (min == null || root.key < min.key)) {
        min = root;
      }
    }
  }

  /**
   * y成为x的子节点
   */
  private void link(FibNode<T> y, FibNode<T> x)
  {
    removeFromList(y);
    y.left = y;
    y.right = y;
    if (x.child == null) {
      x.child = y;
    } else {
      insertAfter(x.child, y);
    }
    y.parent = x;
    x.degree++;
    y.marked = false;
  }

  private void addToRoots(FibNode<T> node)
  {
    if (min == null) {
      min = node;
    } else {
      insertAfter(min, node);
    }
  }

  private void insertAfter(FibNode<T> anchor, FibNode<T> node)
  {
    node.left = anchor;
    node.right = anchor.right;
    anchor.right.left = node;
    anchor.right = node;
  }

  private void removeFromList(FibNode<T> node)
  {
    // Only the neighbours are relinked; the removed node still points into the list until the
    // caller resets it.
    node.left.right = node.right;
    node.right.left = node.left;
  }

  private List<FibNode<T>> siblings(FibNode<T> start)
  {
    List<FibNode<T>> list = new ArrayList<>();
    FibNode<T> node = start;
    do {
      list.add(node);
      node = node.right;
    } while (node != start);
    return list;
  }
}
