/*
 * Wraps an ExportCategoriesUseCase with an int kind, so that a later call to the no-argument
 * invoke() returns an exporter built by one of the use case's static factory methods.
 */
package com.syladex.fc.domain.use_cases.database;

// Picks one of the two exporter factories of ExportCategoriesUseCase by its kind.
public final class ExportCategoriesInvoker implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final ExportCategoriesUseCase useCase;

    public ExportCategoriesInvoker(ExportCategoriesUseCase exportCategoriesUseCase, int i) {
        this.kind = i;
        this.useCase = exportCategoriesUseCase;
    }

    @Override // functions.NoArgFunction
    public final Object invoke() {
        // Only kind 0 selects the LXF factory; every other value, negatives included, falls to the
        // XLS factory.
        switch (this.kind) {
            case 0:
                return ExportCategoriesUseCase.createLxfExporter(this.useCase);
            default:
                return ExportCategoriesUseCase.createXlsExporter(this.useCase);
        }
    }
}
