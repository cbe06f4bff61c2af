/*
 * Keeps an ordered list of field definitions (name, class, type, optional, enabled) that subclass
 * constructors register through Require and Optional. createManagerTable turns that list into live
 * objects by finding public fields of those names through reflection. It wraps non-X209Object
 * fields in Primitive and null ones in FakeObject, and applies the declared tags and flags. Enable
 * and Disable change a definition's flag by name, so each table built afterwards reflects the
 * change. The order of registration is the order in which Sequence writes and matches elements.
 */
package jp.co.beltelio.X209;

import java.lang.reflect.Field;

public abstract class Structure extends X209Object
{
	private ASN1Definition[] DefinitionList;

	/**
	 * Optional fields start disabled and required ones enabled, so an optional field is not
	 * written until Enable is called with its name.
	 */
	private final void AddElement(String name,int Class,int Type,boolean Optional)
	{
		ASN1Definition local = new ASN1Definition();
		local.Name = name;
		local.Class = Class;
		local.Type = Type;
		local.Optional = Optional;
		if(Optional)local.Enable=false;else local.Enable=true;

		if(DefinitionList==null)
		{
			DefinitionList = new ASN1Definition[1];
			DefinitionList[0] = local;
		}else{
			// The array grows by one per call; with three definitions a new array of four is made
			// and the new entry goes last.
			int i=DefinitionList.length+1;
			ASN1Definition[] newlist = new ASN1Definition[i];
			System.arraycopy(DefinitionList,0,newlist,0,i-1);
			newlist[i-1] = local;
			DefinitionList = newlist;
		}
	}
	protected String getX209FieldName(int num)
	{
		try{
			return DefinitionList[num].Name;
		}catch(Exception e){return null;}
	}
	protected final void Require(String name,int Class,int Type)
	{ // 構造体の要素を必須項目に
		AddElement(name,Class,Type,false);
	}
	protected final void Require(String name)
	{ // 構造体の要素を必須項目に(タイプ・クラスは変数宣言に従う)
		AddElement(name,-1,-1,false);
	}
	protected final void Optional(String name,int Class,int Type)
	{ // 構造体の要素を任意項目に
		AddElement(name,Class,Type,true);
	}
	protected final void Optional(String name)
	{ // 構造体の要素を任意項目に(タイプ・クラスは変数宣言に従う)
		AddElement(name,-1,-1,true);
	}
	protected final X209Object[] createManagerTable()
	{ // 定義から要素の管理テーブルを作成する
		// With no definitions the table is empty rather than null.
		if(DefinitionList==null)return new X209Object[0];
		X209Object[] define = new X209Object[DefinitionList.length];
		Class selfInfo = this.getClass();//自分のクラスオブジェクトをゲット
		for(int i=0;i<DefinitionList.length;i++)
		{
			try{
				Field field = selfInfo.getField(DefinitionList[i].Name);
				String root="jp.co.beltelio.X209.X209Object";
				if(!IsSuperClass(root,field.getType()))
				{//プリミティブ型なのでエンコードフィルタ経由
					//プリミティブ型専用のラッパを作成
					define[i] = new Primitive(field,this);
				}else{
					define[i] = (X209Object)field.get(this);
				}
				// A null field value gets a FakeObject in the table so no entry is null; the field
				// itself stays null.
				if(define[i]==null)
				{
					define[i] = new FakeObject();
				}
				// Class -1 means no tag was declared, and the field object keeps its own class and
				// type.
				if(DefinitionList[i].Class != -1)
				{
					define[i].Class(DefinitionList[i].Class);
					define[i].Type(DefinitionList[i].Type);
				}
				define[i].Optional(DefinitionList[i].Optional);
				if(DefinitionList[i].Enable)
				{
					define[i].Enable();
				}else{
					define[i].Disable();
				}
			}
			catch(Exception e)
			{
				System.err.println("jp.co.beltelio.X209.Structure.createManagerTable " + e);//デバッグ用
				System.err.println("Field name is \"" + DefinitionList[i].Name +"\" in " + this.getClass().getName());
				// Any reflection failure, such as a missing or non-public field, makes the whole
				// table null.
				return null;
			}
		}
		return define;
	}
	/**
	 * Only the first definition with the name is changed, and an unknown name throws NoSuchField.
	 */
	public void Enable(String name) throws NoSuchField
	{//オプショナルフィールドを有効にする
		for(int i=0;i<DefinitionList.length;i++)
		{
			if(DefinitionList[i].Name.compareTo(name)==0)
			{
                                DefinitionList[i].Enable=true;
				return;
			}
		}
		throw new NoSuchField();
	}
	public void Disable(String name) throws NoSuchField,InvalidOperationException
	{//オプショナルフィールドを無効にする
		for(int i=0;i<DefinitionList.length;i++)
		{
			if(DefinitionList[i].Name.compareTo(name)==0)
			{
				// A required field cannot be disabled.
				if(DefinitionList[i].Optional)
				{
					DefinitionList[i].Enable=false;
				}else{
					throw new InvalidOperationException();
				}
				return;
			}
		}
		throw new NoSuchField();
	}
	/**
	 * An unknown name gives false instead of throwing.
	 */
	public boolean IsEnable(String name)
	{
		for(int i=0;i<DefinitionList.length;i++)
		{
			if(DefinitionList[i].Name.compareTo(name)==0)
			{
                                return DefinitionList[i].Enable;
			}
		}
		return false;
	}
	public boolean IsPrimitive(){return false;}
}
