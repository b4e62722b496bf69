package app.push.work;

import i7.c_2;

public final class IdFetchContinuation extends c_2 {

    public Object result;

    public int state;

    public final DeviceIdStore owner;

    public String tokenKey;

    public IdFetchContinuation(DeviceIdStore owner, c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object m(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        DeviceIdStore owner = this.owner;
        return DeviceIdStore.getOrCreate(owner, this);
    }
}
