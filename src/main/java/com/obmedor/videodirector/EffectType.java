/*
 * Keeps a registry of built-in camera effects keyed by integer id, and supplies the decal bitmap
 * for a chosen effect. Each EffectInfo constant adds itself to s_mapEffectInfo while EffectType's
 * static fields are initialised, so every constant is registered before any lookup. DecalProvider
 * stores an effect id, an offset and an optional file path, and loads its bitmap only on the first
 * getCurrent call. It decodes the given file when there is one, and otherwise looks the id up in
 * the map to get the built-in decal name and name id.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.util.HashMap;

public final class EffectType
{
	//====================
	// CONSTANTS
	//====================

	protected static final String LOG_TAG = "EffectType";

	//====================
	// DATA MEMBERS
	//====================

	// Must be created before the effect constants below, which register themselves in it
	protected static HashMap<Integer, EffectInfo>	s_mapEffectInfo = new HashMap<Integer, EffectInfo>();

	// Default
	public static final String		DEFAULT_DECAL_NAME = "";
	/**
	 * Id 0 with an empty decal name and name id; a DecalProvider built with only a Context looks
	 * this entry up, because its effect type field is left at 0.
	 */
	public static final EffectInfo	UNDEFINED = new EffectInfo(0);

	/**
	 * The first argument is the map key, the second the decal name later passed to
	 * PackageUtils.GetBitmap, and the third the name id that DecalProvider.getIdName reports once
	 * the built-in decal is used.
	 */
	public static final EffectInfo	DOUBLE_MISSILES = new EffectInfo(1, "decal_double_missiles", "double_missiles");
	public static final EffectInfo	DYNAMITE = new EffectInfo(2, "decal_dynamite", "dynamite");
	public static final EffectInfo	FLAMETHROWER = new EffectInfo(3, "decal_flamethrower", "flamethrower");
	public static final EffectInfo	GRENADE = new EffectInfo(4, "decal_grenade", "grenade");
	public static final EffectInfo	MECH_ATTACK = new EffectInfo(5, "decal_mech_attack", "mech_attack");
	public static final EffectInfo	METEOR_IMPACT = new EffectInfo(6, "decal_meteor_impact", "meteor_impact");
	public static final EffectInfo	MOLOTOV = new EffectInfo(7, "decal_molotov", "molotov");
	public static final EffectInfo	ROCKET_LAUNCHER = new EffectInfo(8, "decal_rocket_launcher", "rocket_launcher");
	public static final EffectInfo	SATELLITE = new EffectInfo(9, "decal_satellite", "satellite");
	public static final EffectInfo	SENTINEL = new EffectInfo(10, "decal_sentinel", "sentinel");
	public static final EffectInfo	UFO_CALL_HOME = new EffectInfo(11, "decal_ufo_call_home", "ufo_call_home");
	public static final EffectInfo	UFO_DIMENSION_JUMP = new EffectInfo(12, "decal_ufo_dimension_jump", "ufo_dimension_jump");
	public static final EffectInfo	UFO_INVASION = new EffectInfo(13, "decal_ufo_invasion", "ufo_invasion");
	public static final EffectInfo	UFO_SIGHTING = new EffectInfo(14, "decal_ufo_sighting", "ufo_sighting");
	public static final EffectInfo	BUILDING_DEMOLITION = new EffectInfo(15, "decal_building_demolition", "building_demolition");
	public static final EffectInfo	BUNKER_BUSTER = new EffectInfo(16, "decal_bunker_buster", "bunker_buster");
	public static final EffectInfo	SPIDERBOTS = new EffectInfo(17, "decal_spiderbots", "spiderbots");

	public static final EffectInfo	XMAS_ROBOT = new EffectInfo(18, "decal_xmas_robot", "xmas_robot");
	public static final EffectInfo	ALIEN_LANDING = new EffectInfo(19, "decal_alien_landing", "alien_landing");
	public static final EffectInfo	ALIEN_APPEARANCE = new EffectInfo(20, "decal_alien_appearance", "alien_appearance");
	public static final EffectInfo	LIGHTNING_STRIKE = new EffectInfo(21, "decal_lightning_strike", "lightning_strike");
	public static final EffectInfo	MECH_BATTLE = new EffectInfo(22, "decal_mech_battle", "mech_battle");
	public static final EffectInfo	DANCING_DROID = new EffectInfo(23, "decal_dancing_droid", "dancing_droid");
	public static final EffectInfo	TORNADO = new EffectInfo(24, "decal_tornado", "tornado");
	public static final EffectInfo	PIANO = new EffectInfo(25, "decal_piano", "piano");
	public static final EffectInfo	CAR_CRASH = new EffectInfo(26, "decal_car_crash", "car_crash");
	public static final EffectInfo	DRONE_ATTACK = new EffectInfo(27, "decal_drone_attack", "drone_attack");
	public static final EffectInfo	ZOMBIE_RISING = new EffectInfo(28, "decal_zombie_rising", "zombie_rising");

	public static final EffectInfo	TSUNAMI					= new EffectInfo(31, "decal_tsunami", "tsunami");
	public static final EffectInfo	CROW_ATTACK				= new EffectInfo(32, "decal_crow_attack", "crow_attack");
	public static final EffectInfo	MAGIC_ENERGY			= new EffectInfo(33, "decal_magic_energy", "magic_energy");
	/**
	 * This id, 29, is declared after 31 to 33; because the map is keyed by id, only distinct ids
	 * matter, not declaration order. A constant that reused an id would replace the earlier one in
	 * the map.
	 */
	public static final EffectInfo	TRUCK_JACKKNIFE			= new EffectInfo(29, "decal_truck_jackknife", "truck_jackknife");
	public static final EffectInfo	MECH_HUD				= new EffectInfo(34, "decal_mech_hud", "mech_hud");
	public static final EffectInfo	ION_CANNON				= new EffectInfo(35, "decal_ion_cannon", "ion_cannon");
	public static final EffectInfo	COCKROACHES				= new EffectInfo(36, "decal_cockroaches", "cockroaches");
	public static final EffectInfo	COMMANDOS				= new EffectInfo(37, "decal_commandos", "commandos");
	public static final EffectInfo	BREAKING_NEWS			= new EffectInfo(38, "decal_breaking_news", "breaking_news");
	public static final EffectInfo	TREX					= new EffectInfo(39, "decal_trex", "trex");
	public static final EffectInfo	TANK_ATTACK				= new EffectInfo(40, "decal_tank_attack", "tank_attack");
	public static final EffectInfo	POLICE_CHASE			= new EffectInfo(41, "decal_police_chase", "police_chase");
	public static final EffectInfo	RAINING_ARROWS			= new EffectInfo(42, "decal_raining_arrows", "raining_arrows");
	public static final EffectInfo	ZOO_ESCAPE				= new EffectInfo(43, "decal_zoo_escape", "zoo_escape");
	public static final EffectInfo	GHOST					= new EffectInfo(44, "decal_ghost", "ghost");
	public static final EffectInfo	DRAGON_ATTACK			= new EffectInfo(45, "decal_dragon_attack", "dragon_attack");
	public static final EffectInfo	CAR_PARACHUTE			= new EffectInfo(46, "decal_car_parachute", "car_parachute");
	public static final EffectInfo	DANCING_ROBOT			= new EffectInfo(47, "decal_dancing_robot", "dancing_robot");
	public static final EffectInfo	DANCING_SKELETON		= new EffectInfo(48, "decal_dancing_skeleton", "dancing_skeleton");
	public static final EffectInfo	WEREWOLF				= new EffectInfo(49, "decal_werewolf", "werewolf");
	public static final EffectInfo	HEADLESS_HORSEMAN		= new EffectInfo(50, "decal_headless_horseman", "headless_horseman");
	public static final EffectInfo	ERUPTING_COFFIN			= new EffectInfo(51, "decal_erupting_coffin", "erupting_coffin");
	public static final EffectInfo	CHAINSAW_ATTACK			= new EffectInfo(52, "decal_chainsaw_attack", "chainsaw_attack");

	public static final EffectInfo	NUKE					= new EffectInfo(54, "decal_nuke", "nuke");
	public static final EffectInfo	F1_CRASH				= new EffectInfo(55, "decal_f1_crash", "f1_crash");
	public static final EffectInfo	HELICOPTER_CRASH		= new EffectInfo(56, "decal_helicopter_crash", "helicopter_crash");
	public static final EffectInfo	FALLING_TREE			= new EffectInfo(57, "decal_falling_tree", "falling_tree");
	public static final EffectInfo	SANDMAN					= new EffectInfo(58, "decal_sandman", "sandman");
	public static final EffectInfo	CAR_THROUGH_WALL		= new EffectInfo(59, "decal_car_through_wall", "car_through_wall");

	public static final EffectInfo	CHRISTMAS_DANCE			= new EffectInfo(60, "decal_christmas_dance", "christmas_dance");
	public static final EffectInfo	XMAS_TREE				= new EffectInfo(61, "decal_xmas_tree", "xmas_tree");
	public static final EffectInfo	SANTA_CHASE				= new EffectInfo(62, "decal_santa_chase", "santa_chase");
	public static final EffectInfo	SANTA_CRASH				= new EffectInfo(63, "decal_santa_crash", "santa_crash");
	public static final EffectInfo	SANTA_SIGHTING			= new EffectInfo(64, "decal_santa_sighting", "santa_sighting");
	public static final EffectInfo	GINGERBREAD_ESCAPE		= new EffectInfo(65, "decal_gingerbread_escape", "gingerbread_escape");
	public static final EffectInfo	NEW_YEAR_COUNTDOWN		= new EffectInfo(66, "decal_new_year_countdown", "new_year_countdown");
	
	/**
	 * Ids with no constant, such as 30, 53, 67 and 68, get no map entry, so a DecalProvider given
	 * one of them finds no built-in decal.
	 */
	public static final EffectInfo	EARTHQUAKE				= new EffectInfo(69, "decal_earthquake", "earthquake");
	public static final EffectInfo	LOCUST_SWARM			= new EffectInfo(70, "decal_locust_swarm", "locust_swarm");
	public static final EffectInfo	BAZOOKA					= new EffectInfo(71, "decal_bazooka", "bazooka");
	public static final EffectInfo	SNOWMAN					= new EffectInfo(72, "decal_snowman", "snowman");
	public static final EffectInfo	CUPID					= new EffectInfo(73, "decal_cupid", "cupid");
	public static final EffectInfo	SNOW_AVALANCHE			= new EffectInfo(74, "decal_snow_avalanche", "snow_avalanche");
	public static final EffectInfo	SNAKE					= new EffectInfo(75, "decal_snake", "snake");
	public static final EffectInfo	BULLDOG					= new EffectInfo(76, "decal_bulldog", "bulldog");
	public static final EffectInfo	SCARY_POPUP				= new EffectInfo(77, "decal_scary_popup", "scary_popup");
	public static final EffectInfo	BIGFOOT					= new EffectInfo(78, "decal_bigfoot", "bigfoot");
	public static final EffectInfo	HAUNTED_TABLE			= new EffectInfo(79, "decal_haunted_table", "haunted_table");
	public static final EffectInfo	MANHOLE_ERUPTION		= new EffectInfo(80, "decal_manhole_eruption", "manhole_eruption");
	public static final EffectInfo	RAT_IN_CEREAL			= new EffectInfo(81, "decal_rat_in_cereal", "rat_in_cereal");

	// Colour matrix swapping the red and blue channels
	public static final float[] COLOR_MATRIX_SWAP_RB =
	{
		0, 0, 1, 0, 0,
		0, 1, 0, 0, 0,
		1, 0, 0, 0, 0,
		0, 0, 0, 1, 0
	};

	//====================
	// DATA TYPES
	//====================

	public static class DecalProvider extends CameraDecalProvider
	{
		//====================
		// DATA MEMBERS
		//====================

		protected int		m_iEffectType;
		/**
		 * Stays null until a load succeeds; after that getCurrent returns it without reloading,
		 * and a later intialize call does not clear it.
		 */
		protected Bitmap	m_oBitmap;
		protected Point		m_ptEffectOffset = new Point(0, 0);
		/**
		 * Stays empty unless getCurrent falls back to the built-in decal, so a provider showing a
		 * custom file reports an empty id.
		 */
		protected String	m_strNameId = "";
		/**
		 * An empty or null path means no custom file, and getCurrent goes straight to the built-in
		 * decal lookup.
		 */
		protected String	m_strDecalFilePath = "";

		//====================
		// CONSTRUCTOR / INITIALISATION
		//====================

		public DecalProvider(Context context)
		{
			// The fields keep their defaults: effect type 0, offset (0, 0) and an empty path, so
			// getCurrent resolves to UNDEFINED's entry.
			super(context);
		}

		public DecalProvider(Context context, int iEffectType, int iXOffset, int iYOffset)
		{
			super(context);
			// Passing an empty path skips the file decode in getCurrent.
			intialize(iEffectType, iXOffset, iYOffset, "");
		}

		public DecalProvider(Context context, int iEffectType, int iXOffset, int iYOffset, String pDecalFilePath)
		{
			super(context);
			intialize(iEffectType, iXOffset, iYOffset, pDecalFilePath);
		}

		/**
		 * Builds a new Point, so a Point returned earlier by getEffectOffset no longer follows
		 * this provider's offset.
		 */
		protected void intialize(int iEffectType, int iXOffset, int iYOffset, String pDecalFilePath)
		{
			m_iEffectType = iEffectType;
			m_ptEffectOffset = new Point(iXOffset, iYOffset);
			m_strDecalFilePath = pDecalFilePath;
		}

		//====================
		// Public methods
		//====================

		@Override
		public Bitmap	getCurrent()
		{
			// Already loaded?
			if (m_oBitmap != null)
				return m_oBitmap;
			else
			{
				// Get bitmap from the specified file?
				if ((m_strDecalFilePath != null) && (m_strDecalFilePath.length() > 0))
				{
					// Decodes to 4 bytes per pixel with alpha and no dithering; for example, a 512
					// by 512 decal takes 512 * 512 * 4 = 1,048,576 bytes.
					BitmapFactory.Options	pOptions = new BitmapFactory.Options();
					pOptions.inDither = false;
					pOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

					// decodeFile returns null for a missing or undecodable file instead of
					// throwing, which lets the code below fall back to the built-in decal.
					m_oBitmap = BitmapFactory.decodeFile(m_strDecalFilePath, pOptions);
				}

				// Failed to get specific file or none selected so use chosen
				// built-in effect's decal?
				if (m_oBitmap == null)
				{
					// The int id is boxed as the map key. An id never registered yields null, and
					// the bitmap stays null.
					EffectInfo	pEffectInfo = s_mapEffectInfo.get(m_iEffectType);

					if (pEffectInfo != null)
					{
						// The name id is set only on this branch and only alongside the built-in
						// decal.
						m_oBitmap = PackageUtils.GetBitmap(getContext(), pEffectInfo.decalName());
						m_strNameId = pEffectInfo.nameId();
					}
				}

				// Can be null when both sources fail; nothing is cached then, so the next call
				// tries both sources again.
				return m_oBitmap;
			}
		}

		@Override
		public Point	getEffectOffset()
		{
			// Returns the stored Point itself, so a caller that changes its x or y also changes
			// this provider's offset.
			return m_ptEffectOffset;
		}

		@Override
		public String getIdName()
		{
			return m_strNameId;
		}
	};

	/**
	 * The constructors are protected, so instances come only from this package or from subclasses,
	 * and each instance registers itself in s_mapEffectInfo as it is built.
	 */
	public static class EffectInfo
	{
		//====================
		// DATA MEMBERS
		//====================

		protected int		m_iEffectType;
		protected String	m_strDecalName;
		protected String	m_strNameId;

		//====================
		// CONSTRUCTOR / INITIALISATION
		//====================

		protected EffectInfo(int iEffectType)
		{
			// Empty decal name and name id.
			initialize(iEffectType, "", "");
		}

		protected EffectInfo(int iEffectType, String pDecalName, String pNameId)
		{
			initialize(iEffectType, pDecalName, pNameId);
		}

		private void initialize(int iEffectType, String pDecalName, String pNameId)
		{
			m_iEffectType = iEffectType;
			m_strDecalName = pDecalName;
			m_strNameId = pNameId;

			// The put runs for each constant during EffectType's static initialisation, in
			// declaration order. A put with an id already in the map replaces the earlier
			// instance.
			s_mapEffectInfo.put(m_iEffectType, this);
		}

		//====================
		// Public methods
		//====================

		public int effectType()
		{
			return m_iEffectType;
		}

		public String decalName()
		{
			return m_strDecalName;
		}

		public String nameId()
		{
			return m_strNameId;
		}
	};
}
