package com.syladex.fc.app.base

import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.ReplayedLiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.properties.disposables.LivePropertyDisposable
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.app.properties.disposables.containers.StateDisposableContainer
import com.syladex.fc.app.states.ViewState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus

/**
 * Слой базовой логики сеанса подписок.
 */
@Suppress("TooManyFunctions")
open class SubscriptionsHolderImpl(
    private val _parentCoroutineScope: CoroutineScope? = null
) : SubscriptionsHolder {

    private val _disposables = ClosableDisposables.factory.create()

    private val _stateDisposable = StateDisposableContainer.factory.create()

    private var _controlJob: Job? = null

    // Создается лениво; дочерний для Job родительского скоупа, если он есть
    private val controlJob: Job
        get() {
            // The job is built once and reused until destroyHolder drops it, so every scope handed
            // out in one session shares it.
            _controlJob?.let { return it }
            val parent = _parentCoroutineScope
            // SupervisorJob keeps one failing coroutine from cancelling its siblings. As a child
            // of the parent's Job it is still cancelled with the parent scope. Without a parent it
            // is a root job.
            val result = SupervisorJob(parent?.coroutineContext?.get(Job))
            _controlJob = result
            return result
        }

    private var _scope: CoroutineScope? = null

    private var _created: Boolean = false

    /**
     * Добавляет к очереди отслеживания новый disposable
     */
    fun add(disposable: LivePropertyDisposable) {
        _disposables.add(disposable)
    }

    /**
     * Очищает все подписки, добавленные с помощью метода [add], и подписки на состояния
     */
    override fun clearHolder() {
        _disposables.clear()
        _stateDisposable.clear()
    }

    /**
     * Создает рабочий цикл.
     */
    override fun createHolder() {
        // Repeated calls do nothing until destroyHolder resets the flag.
        if (!_created) {
            // Leftover subscriptions are dropped before onCreateHolder, so subscriptions made
            // inside it survive.
            _disposables.clear()
            _stateDisposable.clear()
            _created = true
            onCreateHolder()
        }
    }

    /**
     * Уничтожает рабочий цикл.
     */
    override fun destroyHolder() {
        if (_created) {
            // This runs before the containers are cleared, so the subclass still sees live
            // subscriptions.
            onDestroyHolder()
            _disposables.clear()
            _stateDisposable.clear()
            // Nulling the job and scope makes the next scope access build a fresh job, because a
            // cancelled job cannot start new coroutines.
            _controlJob?.cancel()
            _controlJob = null
            _scope = null
        }
        // The flag is reset even when nothing was created, so isCreated is false after any
        // destroyHolder call.
        _created = false
    }

    /**
     * Предоставляет скоуп, связанный с текущим Workflow сеансом.
     */
    override val scope: CoroutineScope
        get() {
            _scope?.let { return it }
            val parent = _parentCoroutineScope
            val result = if (parent != null) {
                // Adding the job replaces the parent's Job but keeps the parent's dispatcher and
                // other context elements.
                parent + controlJob
            } else {
                CoroutineScope(Dispatchers.Default + controlJob)
            }
            _scope = result
            return result
        }

    /**
     *  Флаг, отображающий наличие созданных объектов функции [createHolder].
     *  True, если функция вызывалась после последнего [destroyHolder].
     */
    override val isCreated: Boolean
        get() = _created

    /**
     *  Дополнительные действия внутри [createHolder].
     */
    open fun onCreateHolder() {
    }

    /**
     *  Дополнительные действия внутри [destroyHolder].
     */
    open fun onDestroyHolder() {
    }

    /**
     * Подписывается на сигнал единичных событий [property], который поставляет объекты с типом [T].
     *
     * Обработчик [onSignal] вызывается каждый раз при поступлении нового объекта в сигнале.
     */
    override fun <T> subscribe(property: SignalProperty<T>, onSignal: (T) -> Unit) {
        add(property.subscribe({ onSignal(it) }, scope))
    }

    /**
     * Подписывается на сигнал единичных событий [property], который не поставляет объекты.
     *
     * Обработчик [onSignal] вызывается каждый раз при поступлении сигнала.
     */
    override fun subscribe(property: SimpleSignalProperty, onSignal: () -> Unit) {
        add(property.subscribe({ onSignal() }, scope))
    }

    /**
     * Подписывается на поток элементов [property], который поставляет объекты с типом [T].
     *
     * Обработчик [onChange] вызывается каждый раз при добавлении нового объекта в поток.
     */
    override fun <T> subscribe(property: LiveProperty<T>, onChange: (T) -> Unit) {
        add(property.subscribe({ onChange(it) }, scope))
    }

    /**
     * Подписывается на поток обновленных входящим сигналом данных [property], который как поставляет события, так и
     * сохраняет последнее значение. При каждой новой подписке, дополнительно вызывается обработчик с последним
     * сохраненным значением.
     *
     * Обработчик [onChange] вызывается каждый раз при добавлении нового объекта в поток.
     */
    override fun <T> subscribe(property: ReplayedLiveProperty<T>, onChange: (T) -> Unit) {
        add(property.subscribe({ onChange(it) }, scope))
    }


    /**
     * Подписывается на поток состояний [viewState], который поставляет состояния с типом [T].
     *
     * Обработчик [onUpdate] вызывается каждый раз при добавлении нового состояния в поток.
     */
    override fun <T> subscribe(viewState: ViewState<T>, onUpdate: (T) -> Unit) {
        // View-state subscriptions go to a separate container. clearHolder, createHolder and
        // destroyHolder clear both containers.
        _stateDisposable.add(viewState.subscribe({ onUpdate(it) }, scope))
    }
}
