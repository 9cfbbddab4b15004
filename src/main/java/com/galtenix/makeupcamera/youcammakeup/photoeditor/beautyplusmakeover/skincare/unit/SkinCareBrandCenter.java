/*
 * Loads skin-care brands and their product lists through network-cache requests, keeps them in
 * memory, and answers queries that pick products by age and skin scores. load() starts one
 * pipeline: it fetches the brand list, then the brand ID list, fetches each brand's products and
 * image, stores each finished brand in ProductCache, and republishes it on a subject. Query
 * methods read only that cache, so they see only brands that have arrived so far. A static
 * registry maps a product path to a weakly held center, so callers elsewhere can look it up. All
 * public entry points assert the main thread.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit;

import android.util.Pair;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.GetSkincareBrandListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.GetSkincareProductListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareDataListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare.SkincareStatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.pf.common.concurrent.ThreadChecks;
import com.pf.common.utility.ChunkIterator;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class SkinCareBrandCenter
{
	/**
	 * Weak references let a registered center be garbage-collected; its entry stays in the map,
	 * and find() then reports it as absent.
	 */
	private static final Map< String, WeakReference< SkinCareBrandCenter > > CENTERS = new HashMap<>();
	private final ProductCache cache = new ProductCache();
	/**
	 * Moves from INIT to LOADING on the first load() and to LOADED on completion or error, so a
	 * failed load is never retried.
	 */
	private State state = State.INIT;
	private Disposable subscription = Disposables.disposed();
	/**
	 * A PublishSubject does not replay results to late subscribers, who must read the cache for
	 * brands that were already emitted; it is serialized so emissions from any thread stay
	 * ordered.
	 */
	private final Subject< Object > subject = PublishSubject.create().toSerialized();

	public static void register( final String productPath, final SkinCareBrandCenter center )
	{
		ThreadChecks.assertMainThread();
		// A second registration under the same path replaces the earlier center.
		CENTERS.put( Objects.requireNonNull( productPath ), new WeakReference<>( Objects.requireNonNull( center ) ) );
	}

	public static Optional< SkinCareBrandCenter > find( final String productPath )
	{
		ThreadChecks.assertMainThread();
		final WeakReference< SkinCareBrandCenter > ref = CENTERS.get( Objects.requireNonNull( productPath ) );
		final SkinCareBrandCenter center = ref != null ? ref.get() : null;
		return center != null ? Optional.of( center ) : Optional.absent();
	}

	public Observable< Object > load()
	{
		ThreadChecks.assertMainThread();
		// Only the first call starts the network pipeline; every later call returns the same
		// shared stream.
		if ( this.state == State.INIT )
		{
			this.state = State.LOADING;

			this.subscription = fetchBrandResults()
					.observeOn( AndroidSchedulers.mainThread() )
					.subscribe( this::onLoaded, this::onLoadError, this::onLoadComplete );
		}
		return this.subject.hide();
	}

	private void onLoaded( final BrandResult result ) throws Exception
	{
		// The cache is filled before the result is emitted, so subscribers reacting to it can
		// already query the new brand.
		this.cache.put( result );
		this.subject.onNext( result );
	}

	private void onLoadError( final Throwable throwable ) throws Exception
	{
		this.state = State.LOADED;
		Log.e( "SkinCareBrandCenter", "load", throwable );
		this.subject.onError( throwable );
	}

	private void onLoadComplete() throws Exception
	{
		this.state = State.LOADED;
		this.subject.onComplete();
	}

	private static Observable< BrandResult > fetchBrandResults()
	{
		// The brand list response only gates the brand ID request. flatMap runs the per-brand
		// fetches concurrently, so brands may finish in any order; the ordering carried in each
		// result restores a stable order in the cache.
		return new NetworkCacheRequests.BrandListRequest()
				.request()
				.flatMap( SkinCareBrandCenter::brandIdsSingle )
				.flattenAsObservable( SkinCareBrandCenter::pairBrands )
				.flatMap( SkinCareBrandCenter::fetchProducts )
				.filter( SkinCareBrandCenter::isNotEmpty );
	}

	private static SingleSource< SkincareDataListResponse > brandIdsSingle( final SkincareStatusResponse ignored1 ) throws Exception
	{
		return new NetworkCacheRequests.BrandIdsRequest().request();
	}

	private static ObservableSource< BrandResult > fetchProducts( final Pair< Ordering< SkinCareBrand >, SkincareDataListResponse.BrandEntry > pair ) throws Exception
	{
		final SkincareDataListResponse.BrandEntry brand = pair.second;
		// Zips the brand detail request with all product pages; any failure here, in the image
		// download, or in reading the first brand becomes EMPTY, so one failed brand is dropped
		// without failing the whole load.
		return new NetworkCacheRequests.ProductsRequest( Collections.singleton( brand ) )
				.request()
				.zipWith( fetchProductItems( brand ), ( ignored, products ) -> toBrandResult( pair, brand, ignored, products ) )
				.flatMap( SkinCareBrandCenter::withImage )
				.onErrorReturn( SkinCareBrandCenter::fallbackResult )
				.toObservable();
	}

	private static BrandResult toBrandResult(
			final Pair< Ordering< SkinCareBrand >, SkincareDataListResponse.BrandEntry > pair,
			final SkincareDataListResponse.BrandEntry brand,
			final GetSkincareBrandListResponse ignored,
			final List< GetSkincareProductListResponse.Product > products ) throws Exception
	{
		// Only the first brand of the single-brand response is used; an empty list throws and is
		// turned into EMPTY by the onErrorReturn step.
		return new BrandResult( pair.first, brand, ( GetSkincareBrandListResponse.Brand ) ignored.getBrands().get( 0 ), products );
	}

	private static SingleSource< BrandResult > withImage( final BrandResult result ) throws Exception
	{
		// Blocks on the Glide download future, so a brand is emitted only after its image can be
		// fetched; the image URL comes from the brand detail item.
		return Single
				.fromFuture( Glide.with( Globals.getAppContext() )
						.download( result.item.getImage().getUrl() )
						.submit() )
				.map( file -> withImage( result, file ) );
	}

	private static BrandResult fallbackResult( final Throwable throwable ) throws Exception
	{
		Log.e( "SkinCareBrandCenter", "Download brand or products failed.", throwable );
		return BrandResult.EMPTY;
	}

	private static boolean isNotEmpty( final BrandResult result ) throws Exception
	{
		// Compares by identity with the sentinel, which is the only instance built with all-null
		// fields.
		return result != BrandResult.EMPTY;
	}

	private static Iterable< Pair< Ordering< SkinCareBrand >, SkincareDataListResponse.BrandEntry > > pairBrands(
			final SkincareDataListResponse response )
	{
		final List< SkincareDataListResponse.BrandEntry > brands = response.getBrands();
		// The ordering follows the server's list order, not the pinned-first emission order built
		// below. For example, entries A, B (pinned), C are emitted as B, A, C, but the cache still
		// sorts them as A, B, C.
		final Ordering< SkinCareBrand > ordering = brandOrdering( brands );

		// Pinned brands are emitted before all others
		final Iterable< SkincareDataListResponse.BrandEntry > ordered = new ArrayList<>( brands );
		final Collection< Pair< Ordering< SkinCareBrand >, SkincareDataListResponse.BrandEntry > > result = new ArrayList<>();
		for ( final Iterator< SkincareDataListResponse.BrandEntry > iterator = ordered.iterator(); iterator.hasNext(); )
		{
			final SkincareDataListResponse.BrandEntry brand = iterator.next();
			if ( brand.isPinned() )
			{
				result.add( new Pair<>( ordering, brand ) );
				// Removing pinned entries here keeps the second loop from adding them twice.
				iterator.remove();
			}
		}
		for ( final SkincareDataListResponse.BrandEntry brand : ordered )
		{
			result.add( new Pair<>( ordering, brand ) );
		}
		return result;
	}

	private static Ordering< SkinCareBrand > brandOrdering( final Iterable< SkincareDataListResponse.BrandEntry > entries )
	{
		// Guava's explicit ordering rejects duplicate IDs, which errors the whole load; comparing
		// a brand whose ID is not in the list also throws.
		return Ordering.explicit( FluentIterable
				.from( entries )
				.transform( SkinCareBrandCenter::entryId )
				.toList() )
				.onResultOf( SkinCareBrandCenter::brandId );
	}

	private static String entryId( final SkincareDataListResponse.BrandEntry entry )
	{
		return Objects.requireNonNull( entry ).getId();
	}

	private static String brandId( final SkinCareBrand brand )
	{
		return Objects.requireNonNull( brand ).getId();
	}

	private static SingleSource< List< GetSkincareProductListResponse.Product > > fetchProductItems( final SkincareDataListResponse.BrandEntry brand )
	{
		final List< SkincareDataListResponse.ProductEntry > products = brand.getProducts();
		final Collection< List< SkincareDataListResponse.ProductEntry > > chunks = new ArrayList<>();
		// Product references are requested in chunks of at most 30
		final Iterator< ChunkIterator.Chunk > iterator = new ChunkIterator( products.size(), 30 );
		while ( iterator.hasNext() )
		{
			final ChunkIterator.Chunk range = iterator.next();
			chunks.add( products.subList( range.start, range.end ) );
		}
		// flatMap merges the chunk responses as they arrive, so product order across chunks is not
		// tied to entry order; one failed chunk fails the whole list.
		return Observable.fromIterable( chunks )
				.flatMap( SkinCareBrandCenter::fetchProductChunk )
				.flatMapIterable( GetSkincareProductListResponse::getProducts )
				.toList();
	}

	private static ObservableSource< GetSkincareProductListResponse > fetchProductChunk( final List< SkincareDataListResponse.ProductEntry > products ) throws Exception
	{
		return new NetworkCacheRequests.ProductRefsRequest( products ).request().toObservable();
	}

	public List< SkinCareBrand > filterBrands( final int age, final int spot, final int wrinkle, final int texture, final int darkCircle )
	{
		ThreadChecks.assertMainThread();
		// Keeps cached brands, in cached order, that have at least one product for the given age
		// and scores; invalid scores or age throw from getTopProducts.
		return FluentIterable
				.from( this.cache.getBrands() )
				.filter( brand -> hasBrandProducts( age, spot, wrinkle, texture, darkCircle, brand ) )
				.toList();
	}

	private boolean hasBrandProducts( final int age,
								   final int spot,
								   final int wrinkle,
								   final int texture,
								   final int darkCircle,
								   final SkinCareBrand brand )
	{
		return !getTopProducts( Objects.requireNonNull( brand ).getId(), age, spot, wrinkle, texture, darkCircle ).isEmpty();
	}

	private static int checkAge( final int age )
	{
		if ( age < 0 )
		{
			throw new IllegalArgumentException( "age is less than zero. age=" + age );
		}
		return age;
	}

	private static int checkScore( final int score, final Product.Type type )
	{
		if ( score < 0 || score > 100 )
		{
			throw new IllegalArgumentException( type.name() + " score is NOT in 0~100. score=" + score );
		}
		return score;
	}

	public List< Product > getProducts( final String brandId )
	{
		ThreadChecks.assertMainThread();
		// The map returns null for a brand ID that has not been loaded.
		return this.cache.getProducts( Objects.requireNonNull( brandId, "brandId can't be null" ) );
	}

	public List< Product > getProductsByType( final String brandId, final Product.Type type )
	{
		ThreadChecks.assertMainThread();
		final List< Product > products = getProducts( brandId );
		if ( CollectionUtils.isEmpty( products ) )
		{
			Log.debug( "SkinCareBrandCenter", "product list is empty. brandId:" + brandId );
			return Collections.emptyList();
		}
		// Each kept product is copied with the requested type attached.
		return FluentIterable
				.from( products )
				.filter( product -> matchesType( type, product ) )
				.transform( product -> withType( type, product ) )
				.toList();
	}

	private static boolean matchesType( final Product.Type type, final Product product )
	{
		return Objects.requireNonNull( product ).getRange( Objects.requireNonNull( type ) ).isPresent();
	}

	private static Product withType( final Product.Type type, final Product product )
	{
		return new Product( Objects.requireNonNull( product ), type );
	}

	public List< Product > getTopProducts(
			final String brandId,
			final int age,
			final int spot,
			final int wrinkle,
			final int texture,
			final int darkCircle )
	{
		ThreadChecks.assertMainThread();
		// Scores are validated in the TypeScore constructors below, so out-of-range input throws
		// even when the brand has no products.
		checkAge( age );
		final List< TypeScore > orderedTypeScores = Ordering
				.from( TypeScore.SCORE_ORDER )
				.immutableSortedCopy( Arrays.asList(
						new TypeScore( Product.Type.SPOT, spot ),
						new TypeScore( Product.Type.WRINKLE, wrinkle ),
						new TypeScore( Product.Type.TEXTURE, texture ),
						new TypeScore( Product.Type.DARK_CIRCLE, darkCircle ) ) );

		final List< Product > products = getProducts( brandId );
		final ImmutableList.Builder< Product > result = ImmutableList.builder();
		if ( !CollectionUtils.isEmpty( products ) )
		{
			// Each product is assigned to at most one type: the first type, in ascending score
			// order, whose range holds that score. For example, spot 80, wrinkle 20, texture 20
			// and dark circle 50 are visited as WRINKLE, TEXTURE, DARK_CIRCLE, SPOT. A product
			// matching both wrinkle 20 and spot 80 is listed once, under WRINKLE, and results come
			// grouped in that visit order.
			final Iterable< Product > remains = new ArrayList<>( products );
			for ( final TypeScore typeScore : orderedTypeScores )
			{
				for ( final Iterator< Product > iterator = remains.iterator(); iterator.hasNext(); )
				{
					final Product product = iterator.next();
					// Products unsuitable for the age stay in the remaining list but are skipped
					// again for every type.
					if ( !product.isSuitableForAge( age ) )
					{
						continue;
					}
					final Optional< Product.Range > range = product.getRange( typeScore.type );
					if ( range.isPresent() && range.get().contains( typeScore.score ) )
					{
						iterator.remove();
						result.add( new Product( product, typeScore.type ) );
					}
				}
			}
		}
		else
		{
			Log.debug( "SkinCareBrandCenter", "product list is empty" );
		}
		return result.build();
	}

	public List< Product > getProductsByScore( final String brandId,
											 final Product.Type type,
											 final int age,
											 final int score )
	{
		ThreadChecks.assertMainThread();
		checkAge( age );
		final List< Product > products = getProductsByType( brandId, type );
		// The score is checked after the type lookup but before the empty check, so an invalid
		// score throws even for an unknown brand.
		checkScore( score, type );
		if ( CollectionUtils.isEmpty( products ) )
		{
			Log.debug( "SkinCareBrandCenter", "product list is empty. brandId:" + brandId );
			return Collections.emptyList();
		}
		return FluentIterable
				.from( products )
				.filter( product -> matchesAge( age, product ) )
				.filter( product -> matchesScore( type, score, product ) )
				.toList();
	}

	private static boolean matchesAge( final int age, final Product product )
	{
		return Objects.requireNonNull( product ).isSuitableForAge( age );
	}

	private static boolean matchesScore( final Product.Type type, final int score, final Product product )
	{
		final Optional< Product.Range > range = Objects.requireNonNull( product ).getRange( type );
		return range.isPresent() && range.get().contains( score );
	}

	// Only waits for the image download; the downloaded file is not kept
	private static BrandResult withImage( final BrandResult result, final File file ) throws Exception
	{
		return result;
	}

	public enum State
	{
		INIT,
		LOADING,
		LOADED
	}

	private static final class BrandResult
	{
		/**
		 * Sentinel for a brand whose fetch failed; it is filtered out before reaching the cache.
		 */
		static final BrandResult EMPTY = new BrandResult( null, null, null, null );

		final Ordering< SkinCareBrand > ordering;
		final SkincareDataListResponse.BrandEntry brand;
		final GetSkincareBrandListResponse.Brand item;
		final List< GetSkincareProductListResponse.Product > products;

		private BrandResult( final Ordering< SkinCareBrand > ordering,
							 final SkincareDataListResponse.BrandEntry brand,
							 final GetSkincareBrandListResponse.Brand item,
							 final List< GetSkincareProductListResponse.Product > products )
		{
			this.ordering = ordering;
			this.brand = brand;
			this.item = item;
			this.products = products;
		}
	}

	private static final class TypeScore
	{
		/**
		 * Breaks ties between equal scores, so that for equal scores SPOT comes before WRINKLE,
		 * then TEXTURE, then DARK_CIRCLE.
		 */
		private static final List< Product.Type > TYPE_ORDER = ImmutableList.of(
				Product.Type.SPOT,
				Product.Type.WRINKLE,
				Product.Type.TEXTURE,
				Product.Type.DARK_CIRCLE );
		static final Comparator< TypeScore > SCORE_ORDER = TypeScore::compareScores;

		final Product.Type type;
		final int score;

		private TypeScore( final Product.Type type, final int score )
		{
			this.type = Objects.requireNonNull( type );
			this.score = checkScore( score, type );
		}

		private static int compareScores( final TypeScore c1, final TypeScore c2 )
		{
			final int s1 = c1.score;
			final int s2 = c2.score;
			if ( s1 == s2 )
			{
				return TYPE_ORDER.indexOf( c1.type ) - TYPE_ORDER.indexOf( c2.type );
			}
			// Subtraction cannot overflow because scores are limited to 0 through 100.
			return s1 - s2;
		}
	}

	private static final class ProductCache
	{
		/**
		 * Replaced by a new sorted immutable list on each put, so a list handed out earlier is not
		 * changed by later loads.
		 */
		private List< SkinCareBrand > brands = Collections.emptyList();
		private final Map< String, ImmutableList< Product > > productsByBrand = new HashMap<>();

		void put( final BrandResult result )
		{
			final SkinCareBrand brand = SkinCareBrand.fromResponse( result.item, result.brand );
			// Every result from one load shares the ordering built in pairBrands, so re-sorting
			// after each arrival keeps brands in server order whatever order they arrive in.
			this.brands = result.ordering.immutableSortedCopy( ViewUtils.concat( this.brands, brand ) );
			final ImmutableList< Product > products = FluentIterable
					.from( result.products )
					.transform( Product::fromItem )
					.filter( ProductCache::hasEntries )
					.toList();
			// A repeated brand ID overwrites the earlier product list.
			this.productsByBrand.put( brand.getId(), products );
		}

		private static boolean hasEntries( final Product product )
		{
			return !Objects.requireNonNull( product ).getEntries().isEmpty();
		}

		List< SkinCareBrand > getBrands()
		{
			return this.brands;
		}

		List< Product > getProducts( final String brandId )
		{
			return this.productsByBrand.get( brandId );
		}
	}
}
