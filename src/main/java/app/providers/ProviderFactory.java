/*
 * A zero-argument function whose index, fixed at construction, selects one of thirty value
 * suppliers. They cover domain and presentation providers, the Unit value, Boolean.TRUE,
 * serializer descriptors, and the results of static calls into ktor client classes. Nothing is
 * cached here, so every call of invoke runs the chosen branch again.
 */
package app.providers;

import com.syladex.fc.domain.providers.GeneralDomainProviders;
import com.syladex.fc.domain.providers.states.CommonStatesProvider;
import com.syladex.fc.presentation.providers.CommonPresentationProvider;

import core.Unit;

import descriptors.BuiltDescriptor;
import descriptors.DescriptorBuilder;
import descriptors.DescriptorKind;
import descriptors.Schema;

import kotlin.jvm.functions.Function0;

import io.ktor.client.d_2;
import io.ktor.client.plugins.DefaultRequest;
import io.ktor.client.plugins.DoubleReceivePluginKt;
import io.ktor.client.plugins.api.ClientPluginBuilder;
import io.ktor.client.plugins.api.ClientPluginInstance;
import io.ktor.client.plugins.api.CreatePluginUtilsKt;
import io.ktor.client.plugins.cache.HttpCacheEntryKt;
import io.ktor.client.plugins.cookies.AcceptAllCookiesStorage;
import io.ktor.client.plugins.logging.LoggerJvmKt;
import io.ktor.client.request.e_2;
import io.ktor.http.Cookie;
import io.ktor.http.CookieDateParser;

import runtime.Intrinsics;

import serializers.ArraySerializer;
import serializers.LiteralSerializer;
import serializers.NullSerializer;
import serializers.ObjectSerializer;
import serializers.PrimitiveSerializer;

import text.TextUtils2;

public final class ProviderFactory implements Function0
{
	public final int index;

	public ProviderFactory(int index)
	{
		this.index = index;
	}

	@Override
	public final Object invoke()
	{
		switch (index)
		{
			case 0:
				return GeneralDomainProviders.createSupervisorJob();
			case 1:
			{
				// Builds an object-kind descriptor for the serial name "kotlin.Unit" with no type
				// parameters. The element count is taken from the builder's name list, which
				// nothing adds to in this branch.
				DescriptorKind kind = DescriptorKind.OBJECT;
				Schema[] typeParameters = new Schema[0];
				// With these constant inputs neither the blank-name check nor the CLASS-kind check
				// can throw, so this branch always returns a descriptor.
				if (TextUtils2.isBlank("kotlin.Unit"))
					throw new IllegalArgumentException("Blank serial names are prohibited");
				if (kind.equals(DescriptorKind.CLASS))
					throw new IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
				DescriptorBuilder builder = new DescriptorBuilder("kotlin.Unit");
				return new BuiltDescriptor("kotlin.Unit", kind, builder.elementNames.size(), Intrinsics.toList(typeParameters), builder);
			}
			case 2:
				return Unit.INSTANCE;
			case 3:
				return Boolean.TRUE;
			case 4:
				return CommonStatesProvider.createStates();
			case 5:
				return CommonPresentationProvider.createMediatorsProvider();
			case 6:
				return CommonPresentationProvider.createUiStatesProvider();
			// Indexes 7 to 11 return static descriptor fields of serializer classes rather than
			// building new objects.
			case 7:
				return NullSerializer.descriptor;
			case 8:
				return LiteralSerializer.descriptor;
			case 9:
				return PrimitiveSerializer.descriptor;
			case 10:
				return ObjectSerializer.descriptor;
			case 11:
				return ArraySerializer.descriptor;
			case 12:
				return d_2.d();
			case 13:
				return DefaultRequest.DefaultRequestBuilder.b();
			case 14:
				return DoubleReceivePluginKt.b();
			case 15:
				return ClientPluginBuilder.a();
			case 16:
				return ClientPluginInstance.a();
			case 17:
				return CreatePluginUtilsKt.a();
			case 18:
				return HttpCacheEntryKt.a();
			case 19:
				return AcceptAllCookiesStorage.e();
			case 20:
				return LoggerJvmKt.a();
			case 21:
				return io.ktor.client.request.a_2.a();
			case 22:
				return e_2.a();
			case 23:
				return Cookie.a();
			case 24:
				return Cookie.b();
			case 25:
				return CookieDateParser.f();
			case 26:
				return CookieDateParser.d();
			case 27:
				return CookieDateParser.a();
			case 28:
				return CookieDateParser.g();
			// Negative indexes and any index above 28 land here.
			default:
				return CookieDateParser.b();
		}
	}

	/**
	 * The owner argument is ignored; only the index is kept.
	 */
	public ProviderFactory(Object owner, int index)
	{
		this.index = index;
	}
}
