/*
 * Encodes and decodes the content of an ASN.1 SEQUENCE whose elements are the fields a subclass
 * registered through Structure's Require and Optional. Each method first asks createManagerTable
 * for one X209Object per registered field, in registration order. IsAvailable and StoreContent
 * walk that table to check and write the fields. StoreContent writes the enabled fields into a
 * buffer, then a length prefix, then the buffer. LoadStructureContent reads the whole content,
 * then matches each decoded element to the next field with the same class and type. It skips and
 * disables optional fields that do not match, and enables each field it fills.
 */
package jp.co.beltelio.X209;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//
//	シーケンス型クラス
//		あらかじめ以下のことを必ずレコード定義しておくこと。
//		Require(String name);
//		Optional(String name);
//
public class Sequence extends Structure
{
	public Sequence()
	{
		try{
			this.Class(0); // for universal
			this.Type(16); // sequence type
		}catch(Exception e){};
	}

	/**
	 * Returns false when the table cannot be built, otherwise true only if every field is
	 * available or optional; an object with no registered fields gets an empty table and so
	 * returns true.
	 */
	public boolean IsAvailable()
	{
		X209Object[] LocalList;

		LocalList = this.createManagerTable();
		if(LocalList==null)return false;
		for(int i=0;i<LocalList.length;i++)
		{
			if(!LocalList[i].IsAvailable()&&!LocalList[i].Optional())
			{
				return false;
			}
		}
		return true;
	}

	public int StoreContent(OutputStream output) throws IOException
	{
		int 		i;
		byte[]		content_bytes = null;
		X209Object[] LocalList;

		LocalList = this.createManagerTable();
		// A null table means reflection over the fields failed; the content is then empty and only
		// a zero length is written.
		if(LocalList==null)
		{
			content_bytes = new byte[0];
		}else{
			java.io.ByteArrayOutputStream content_stream = new java.io.ByteArrayOutputStream();
			for(i=0;i<LocalList.length;i++)
			{
				// An element is written only when it is both available and enabled, so an optional
				// field that holds a value but was never enabled is left out; a required one that
				// fails either test aborts the whole store.
				if(LocalList[i].IsAvailable()&&LocalList[i].IsEnable())
				{
					try{
						LocalList[i].Store(content_stream);
					}catch(ObjectUnavailableException e)
					{
						throw new IOException();
					}
				}else{
					if(!LocalList[i].Optional())
					{//エラー
						throw new IOException(i + "番目の要素がオプショナルではないのに使用できませんでした"+" in "+getClass().getName());
					}
				}
			}
			content_bytes = content_stream.toByteArray();
		}
		// The length prefix must be known before the content is written, which is why the elements
		// are buffered first; the return value counts the prefix bytes plus the content bytes.
		int Length = this.StoreIntWith8Bit(output, content_bytes.length);
		if(output!=null){output.write(content_bytes);}
		return Length + content_bytes.length;
	}

	public int LoadStructureContent(InputStream input) throws IOException
	{
		EncodedObject element;
		EncodedObject container;
		int	offset=0,i;
		ByteArrayInputStream content_stream;

		// The container takes this object's class, type and primitive flag so it reads the
		// enclosing content; the elements are then parsed from its bytes in memory.
		container = new EncodedObject();

		container.IsPrimitive(this.IsPrimitive());
		try{
			container.Class(this.Class());
			container.Type(this.Type());
		}catch(InvalidContentClass e){throw new IOException(e.toString());};

		container.LoadContent(input);

		byte[] content_bytes = container.getBytes();
		content_stream = new ByteArrayInputStream(content_bytes);

		X209Object[] LocalList = this.createManagerTable();
		// A negative length turns off the offset check below, and the loop then ends only when the
		// fields run out, an element fails to load, or an end marker appears.
		int content_length = LoadIntWith8Bit(content_stream);
		for(offset=0,i=0;i<LocalList.length;i++)
		{
			// With content_length 10 and elements of 4 and 6 bytes, the offset reaches 10 after
			// the second element and the loop stops; an overshoot also stops it, after a printed
			// warning.
			if( (content_length < 0) || (offset < content_length))
			{
			}else{
				if(content_length!=offset)
				{
					System.out.println("Warning: length != offset");
				}
				break;
			}
			element = new EncodedObject();
			try{
				// A failed element load ends the loop instead of throwing; any required field not
				// yet reached is caught by the check after the loop.
				offset+=element.Load(content_stream);
			}
			catch(IOException e)
			{
				break;
			}
			// An element with class 0 and type 0 is treated as the end of the list.
			if(element.Class()==0 && element.Type()==0){break;}
			// Advances through the fields until one takes the current element; optional fields
			// passed over are disabled, and a required field that does not match throws.
			while(i<LocalList.length)
			{
				int class_local = LocalList[i].Class();
				int type_local = LocalList[i].Type();
				if( (class_local == element.Class()) && (type_local == element.Type()) )
				{//タイプクラス一致
					ByteArrayInputStream s = new ByteArrayInputStream(element.getBytes());
					try{
						LocalList[i].Class(element.Class());
						LocalList[i].Type(element.Type());
						LocalList[i].IsPrimitive(element.IsPrimitive());
					}
					catch(Exception e)
					{
						throw new IOException();
					}
					if(element.IsPrimitive())
					{
						LocalList[i].LoadPrimitiveContent(s);
					}else{
						LocalList[i].LoadStructureContent(s);
					}
					// Enabling the field by its registered name makes a later StoreContent write
					// it again; a failure here is ignored.
					try{this.Enable(this.getX209FieldName(i));}catch(Exception e){};
					break;
				}else{
					// A field whose object reports class and type -1 accepts any element and takes
					// on that element's tag.
					if(class_local==-1&&type_local==-1)
					{
						{
							ByteArrayInputStream s = new ByteArrayInputStream(element.getBytes());
							try{
								LocalList[i].Class(element.Class());
								LocalList[i].Type(element.Type());
								LocalList[i].IsPrimitive(element.IsPrimitive());
								if(element.IsPrimitive())
								{
									LocalList[i].LoadPrimitiveContent(s);
								}else{
									LocalList[i].LoadStructureContent(s);
								}
								try{this.Enable(this.getX209FieldName(i));}catch(Exception e){};
							}
							catch(Exception e)
							{
								try{
									// The field is reset to -1 so it can still accept any element
									// later; only an optional one may be skipped, in which case
									// the same element is tried on the next field.
									LocalList[i].Class(-1);
									LocalList[i].Type(-1);
								}catch(Exception f){};
								if(LocalList[i].Optional())
								{//AnyTypeオブジェクトはオプショナルでのみ許される。
									i++;
									continue;
								}else{
									throw new IOException();
								}
							}
						}
						break;
					}else{
						// The same element is then tried against the next field.
						if(LocalList[i].Optional())
						{//オプショナルなら無効にして次の要素へ
							try{
								this.Disable(this.getX209FieldName(i));
							}catch(Exception _e){};
						}else{
							throw new IOException(
								"Class:"+element.Class()+", Type:"+element.Type()+" was loaded, But require object are"+
								" Class:"+class_local+
								", Type:"+type_local+
								" for "+this.getX209FieldName(i)+" in "+getClass().getName()+"("+i+")"
							);
						}
					}
				}
				i++;
			}
		}
		// Every field left after the elements run out must be optional, otherwise the content is
		// incomplete.
		for(;i<LocalList.length;i++)
		{
			if(!LocalList[i].Optional())
			{//オプショナルでなければエラー
				throw new IOException("全てのフィールドを読み切れていません");
			}
		}
		// Returns the size of the enclosing content only, without its header.
		return content_bytes.length;
	}
}
