package util.functions;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

public final class ClassNameFunction extends Lambda implements Function1 {
  public static final ClassNameFunction CLASS_NAME = new ClassNameFunction(1, 0);
  public static final ClassNameFunction THROWING = new ClassNameFunction(1, 1);
  public final int kind;

  public ClassNameFunction(int arity, int kind) {
    super(arity);
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object obj) {
    // Kind 0 returns the name of the reflected type it is given. Any other kind null-checks the
    // argument, then always throws ClassCastException.
    switch (this.kind) {
      case 0:
        // An argument that is not a Type throws ClassCastException here.
        java.lang.reflect.Type reflectedType = (java.lang.reflect.Type) obj;
        reflectedType.getClass();
        return reflectedType.getTypeName();
      default:
        obj.getClass();
        throw new ClassCastException();
    }
  }
}
