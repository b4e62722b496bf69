package app.push.work;

import i7.c_2;

public final class IdStoreContinuation extends c_2 {

    public DeviceIdStore savedStore;

    public int state;

    public final DeviceIdStore owner;

    public Object savedValue;

    public Object input;

    public IdStoreContinuation(DeviceIdStore owner, c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object m(Object result) {
        this.input = result;
        this.state |= Integer.MIN_VALUE;
        DeviceIdStore owner = this.owner;
        return DeviceIdStore.loadOrGenerate(owner, null, this);
    }
}
