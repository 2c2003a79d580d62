/*
 * Heap node that pairs a data value with a double priority key and links to its siblings, parent
 * and child.
 */
package com.raltafen.rcs.core.router.algorithm;

public class FibNode<T>
{

  public FibNode(T data, double key)
  {
    this.data = data;
    this.key = key;
    degree = 0;
    marked = false;
    // A new node is a one-element ring whose left and right both point to itself.
    left = this;
    right = this;
    parent = null;
    child = null;
  }

  public T getData()
  {
    return data;
  }
  public double getKey()
  {
  	return key;
  }
  public FibNode<T> getLeft()
  {
    return left;
  }
  public FibNode<T> getRight()
  {
    return right;
  }
  public FibNode<T> getChild()
  {
    return child;
  }
  public FibNode<T> getParent()
  {
    return parent;
  }

  T data;
  double key;
  int degree;
  boolean marked;
  FibNode<T> left;
  FibNode<T> right;
  FibNode<T> child;
  FibNode<T> parent;
}
