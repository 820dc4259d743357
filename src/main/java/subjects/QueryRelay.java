/*
 * A MutableLiveData that mirrors every setValue into a PublishSubject, so the same text reaches
 * both LiveData observers and Rx subscribers.
 */
package subjects;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * A search text: kept as LiveData, and each value set is also passed to the observers of
 * asObservable(). Values set before anyone subscribes are not replayed there.
 */
public class QueryRelay extends MutableLiveData<String> {
    private final PublishSubject<String> subject = PublishSubject.create();

    public static QueryRelay create() {
        return new QueryRelay();
    }

    @Override
    public void setValue(String value) {
        // The LiveData is updated first. Rx subscribers then get the same value on the calling
        // thread.
        super.setValue(value);
        subject.onNext(value);
    }

    public Observable<String> asObservable() {
        return subject;
    }
}
